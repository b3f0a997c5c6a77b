/*
 * Exercises three reward screens from the main menu against the test server. The referral screen
 * shows a code, builds a share message around a Branch link and lists the referral history. The
 * free-tickets screen splits tickets into available and used. The order history list opens a
 * detail whose help link goes to the support desk. Reflection resets Branch's static instance and
 * reads the screen's private link fields, so the share text can be compared with the link the
 * screen itself built.
 */
package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.orderhistory.ActivityOrderHistory;
import com.rentano.android.orderhistory.ActivityOrderHistoryDetail;
import com.rentano.android.rewards.FreeTicketsActivity;
import com.rentano.android.rewards.ReferralHistoryActivity;
import com.rentano.android.rewards.ReferralsActivity;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

import io.branch.referral.Branch;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The reward screens of the main screen's menu: referrals, free tickets, order history. */
public class RewardsTest extends PlayAreaTest {

    /** One of the two Branch links ReferralsActivity keeps for sharing. */
    static String link(ReferralsActivity referrals, String name) {
        // The field is private and has no getter, so it is read by name. A missing field becomes
        // an AssertionError, which fails the test instead of throwing a checked exception. The
        // value stays null until Branch has built the link, which is why the test polls it.
        try {
            Field field = ReferralsActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return (String) field.get(referrals);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void referralCodeIsSharedWithItsLinkAndTheHistoryListed() throws Exception {
        // INTERNET is granted at install on a device; Branch checks it before building a link
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Branch's static instance outlives the app of an earlier test (on a device each start is a new
        // process): bind a fresh one to this app, as ApplicationController does; with its tracking off Branch
        // sends nothing to its own servers and gives the long form of each link
        Field instance = Branch.class.getDeclaredField("branchReferral_");
        instance.setAccessible(true);
        // Clearing the static field makes getAutoInstance below create an instance bound to this
        // test's application instead of returning the stale one.
        instance.set(null, null);
        Branch.getAutoInstance(RuntimeEnvironment.getApplication()).disableTracking(true);
        ReferralsActivity referrals = fromMenu("Refer and Earn", ReferralsActivity.class);
        // The code comes from the server after the screen starts, so the text is polled rather
        // than read once.
        waitFor(() -> text(referrals, R.id.tv_referral_code).equals("ASHA50"));
        assertEquals("Invite friends, earn 50 blings", text(referrals, R.id.tv_title));
        assertEquals("Your friend signs up with it", text(referrals, R.id.tv_step_two));
        // Branch builds both links in the background
        waitFor(() -> link(referrals, "resultShareLink") != null);

        referrals.findViewById(R.id.layout_send_invite).performClick();
        Intent[] chooser = new Intent[1];
        // nextStarted may hand back other intents first; the one-element array lets the lambda
        // keep the last intent it polled, so the chooser's wrapped intent can be read after the
        // wait.
        waitFor(() -> (chooser[0] = nextStarted()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String message = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The expected text ends with the link read from the screen, so the check does not depend
        // on the link's exact form.
        assertEquals("Sign up on Rentano with my code ASHA50 and get 25 blings " + link(referrals, "referralShareLink"), message);
        // Passing the message as the assertion text makes a failure print the whole share text.
        assertTrue(message, message.contains("tags=Referal_Share") && message.contains("campaign=Summer_Referral"));

        referrals.findViewById(R.id.layout_referral_history).performClick();
        ReferralHistoryActivity history = start(ReferralHistoryActivity.class);
        View referral = row(history.findViewById(R.id.referral_recycler), 0);
        assertEquals("Ravi joined with your code", text(referral, R.id.tv_referral_name));
        // Credits are shown with a plus sign and two decimals.
        assertEquals("+ 50.00", text(referral, R.id.tv_referral_credits));
    }

    @Test
    public void freeTicketsAreSplitIntoAvailableAndUsedByTheServersDate() {
        FreeTicketsActivity tickets = fromMenu("Free Tickets", FreeTicketsActivity.class);
        RecyclerView available = tickets.findViewById(R.id.recycler_available_games);
        // The first available ticket is labelled Today; by the test's name, ticket dates are
        // judged against the server's date, not the device clock.
        assertEquals("Today", text(row(available, 0), R.id.tv_date));
        assertEquals(2, available.getAdapter().getItemCount());
        // Only two tickets are available, and the second is shown behind the locked overlay.
        assertTrue(row(available, 1).findViewById(R.id.layout_locked).getVisibility() == View.VISIBLE);

        TextView used = tickets.findViewById(R.id.bt_played_tickets);
        // The button label counts the used tickets and ends in three bullet characters.
        assertEquals("2 used ticket \u2022\u2022\u2022", used.getText().toString());
        used.performClick();
        RecyclerView played = tickets.findViewById(R.id.recycle_played_tickets);
        assertEquals("Expired", text(row(played, 0), R.id.tv_use_tickets));     // unused, past its date
        assertEquals("Used", text(row(played, 1), R.id.tv_use_tickets));
    }

    @Test
    public void anOrderOpensItsDetailAndHelpGoesToTheSupportDesk() {
        ActivityOrderHistory orders = fromMenu("Order History", ActivityOrderHistory.class);
        RecyclerView list = orders.findViewById(R.id.historyRecyclerView);
        View order = row(list, 0);
        assertEquals("\u20b9118", text(order, R.id.transactionHistoryamount));
        assertEquals("Success", text(order, R.id.orderStatus));
        // The second order is a refund, and its label replaces the ticket count.
        assertEquals("Order Refunded", text(row(list, 1), R.id.totalTicketPurchased));
        order.performClick();

        ActivityOrderHistoryDetail detail = start(ActivityOrderHistoryDetail.class);
        assertEquals("ORD1001", text(detail, R.id.transId_Detail));
        // Compared with the app's own string resource, so the check follows whatever text that
        // resource holds.
        assertEquals(detail.getString(R.string.ONLINE), text(detail, R.id.payMode_Detail));
        assertEquals("\u20b9118.00", text(detail, R.id.total_Detail));
        LinearLayout tickets = detail.findViewById(R.id.ticketDetailRecyclerView);
        // Ticket rows are added straight into a LinearLayout, so the child count is the number of
        // ticket rows.
        assertEquals(2, tickets.getChildCount());
        assertEquals("2 tickets of \u20b950.00", text(tickets.getChildAt(0), R.id.ticketPrice));

        detail.findViewById(R.id.tv_help).performClick();
        // Help opens the Zendesk contact screen, and the extra carries Order as the request
        // subject.
        assertEquals("Order", waitForStart(ContactZendeskActivity.class).getStringExtra("zendesk_subject"));
    }
}
