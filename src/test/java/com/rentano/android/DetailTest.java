/*
 * Tests the tournament detail screen: its header, prices, payouts, games, tickets left and share,
 * a legal-state and birthday gate before buying, the limits on adding tickets to the cart, a
 * jackpot countdown and the Back key. Each test opens the detail through the shared detail helper
 * and drives it by taps, while pickState and pickBirthday fill in the gate's popup. Results are
 * checked on the screen's views, on the bodies the scripted server recorded, and on the CartStore,
 * CartManager and CheckoutState singletons.
 */
package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.activities.GameDetailActivity;
import com.rentano.android.payment.CartManager;
import com.rentano.android.payment.CartStore;
import com.rentano.android.payment.CheckoutState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Tournament detail, the legal-state gate, add to cart. */
public class DetailTest extends PlayAreaTest {

    @Test
    public void detailShowsHeaderPricesPayoutsGamesAndTicketsLeft() throws Exception {
        ActivityController<GameDetailActivity> controller = detail("t001-quick");
        controller.recreate();                                     // rotated: the detail is built again from the saved tournament
        GameDetailActivity activity = controller.get();
        // Waits until the inventory answer has filled the tickets-left text, which begins with the
        // remaining count.
        waitFor(() -> text(activity, R.id.ticketsLeftLayout).startsWith("100 "));        // the inventory's remaining tickets
        // The detail's inventory request names only this tournament.
        assertEquals("t001-quick", server.last("tournament/inventory").body.getJSONArray("tournaments").getString(0));
        assertEquals("Quick Hands Cup", text(activity, R.id.badgeText));
        // The win line is the WIN string, a space, then the prize amount.
        assertEquals(activity.getString(R.string.WIN) + " \u20b9500", text(activity, R.id.detail_winAmount));
        assertEquals("100 players, 5 winners", text(activity, R.id.detail_player_winner));
        assertEquals("\u20b910", text(activity, R.id.detail_tournament_price));
        assertEquals("Buy up to 3 tickets", text(activity, R.id.multiTicketTextLegend));
        assertEquals("2 tries within 30 minutes", text(activity, R.id.triestimeLegend));

        LinearLayout top = activity.findViewById(R.id.top_three_winner_layout);
        // Three top prizes are shown at first, and payMore adds the other two payouts to
        // container_more and flips its label to LESS_PAYOUT.
        assertEquals(3, top.getChildCount());
        assertEquals("\u20b9500", text(top.getChildAt(0), R.id.prizeAmount));
        activity.findViewById(R.id.payMore).performClick();
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.container_more)).getChildCount());
        assertEquals(activity.getString(R.string.LESS_PAYOUT), text(activity, R.id.payMore));
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.gameContainer)).getChildCount());

        // share: two Branch links, then the chooser
        activity.getActionBar().getCustomView().findViewById(R.id.shareIcon).performClick();
        // A one-slot array lets the lambda store the started intent, because a lambda cannot
        // assign a local variable.
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
    }

    /** Opens the state list and picks the state at a position. */
    static void pickState(GameDetailActivity activity, int position) {
        // selectState opens the state list, and the row at the given position is clicked.
        activity.findViewById(R.id.selectState).performClick();
        RecyclerView states = activity.findViewById(R.id.stateRecycler);
        row(states, position).performClick();
    }

    /** Picks a date of birth in the detail's date picker, as far as the picker lets it go. */
    static void pickBirthday(GameDetailActivity activity, int year) {
        activity.findViewById(R.id.selectdob).performClick();
        // The date picker opens as the latest dialog.
        Dialog calendar = ShadowDialog.getLatestDialog();
        ((DatePicker) calendar.findViewById(R.id.date_piker)).updateDate(year, Calendar.JANUARY, 1);
        // dob_update confirms the date that the picker kept.
        calendar.findViewById(R.id.dob_update).performClick();
    }

    @Test
    public void buyWithoutLegalStateAsksStateAndBirthdayAndRefusesABlockedState() throws Exception {
        // Gives the player a profile without a saved legal state, so buying first asks for state
        // and birthday.
        profile(false);
        GameDetailActivity activity = detail("t001-quick").get();
        activity.findViewById(R.id.buyLayout).performClick();
        // The state list is fetched before the popup can be used.
        waitForCall("getstatelist");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statePopup).getVisibility());

        pickState(activity, 1);                                    // Assam is blocked
        activity.findViewById(R.id.submitState).performClick();
        // The refusal names the blocked state, and Ok closes the detail.
        assertTrue(message().contains("Assam"));
        ShadowDialog.getLatestDialog().findViewById(R.id.popupOk).performClick();
        assertTrue(activity.isFinishing());                        // refused: the detail closes

        activity = detail("t001-quick").get();
        activity.findViewById(R.id.buyLayout).performClick();
        waitForCall("getstatelist");
        pickState(activity, 0);                                    // Karnataka
        pickBirthday(activity, Calendar.getInstance().get(Calendar.YEAR) - 5);   // under age: the picker stops at 18 years
        // The expected date is today minus 18 years, which is where the picker stops; it is shown
        // as MMM-dd-yyyy.
        Calendar eighteen = Calendar.getInstance();
        eighteen.add(Calendar.YEAR, -18);
        assertEquals(new SimpleDateFormat("MMM-dd-yyyy").format(eighteen.getTime()), text(activity, R.id.selectdob));
        activity.findViewById(R.id.submitState).performClick();
        waitForCall("users/savelegalstate/");
        JSONObject saved = server.last("users/savelegalstate/").body;
        // The state at list position 0 is saved with state_id 1.
        assertEquals(1, saved.getInt("state_id"));
        // The server receives the birthday in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(eighteen.getTime()), saved.getString("dob"));
        waitForCall("users/getprofile/");                           // the profile is refreshed ...
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multiCartGame).getVisibility());   // ... and the cart popup opens
    }

    @Test
    public void addToCartIsBoundedByRemainingAndPerUserTickets() throws Exception {
        // Only one ticket remains for sale.
        server.state.put("inventory:t001-quick", new JSONObject().put("remaining_tickets", 1));
        ActivityController<GameDetailActivity> controller = detail("t001-quick");
        GameDetailActivity activity = controller.get();
        activity.findViewById(R.id.buyLayout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multiCartGame).getVisibility());
        // Plus past the one remaining ticket is refused with that count in the message, and the
        // count stays at 1.
        assertEquals("1 Ticket(s) Available", text(activity, R.id.totalAvailableTicket));
        activity.findViewById(R.id.ticketIncrement).performClick();
        assertEquals(activity.getString(R.string.TICKET_CHECK_ON_ADDTICKET) + " 1 ticket(s).", message());
        assertEquals("1", text(activity, R.id.ticketCount));

        // more tickets on sale: the player may still buy 2 of 3
        server.state.remove("inventory:t001-quick");
        // Pausing and resuming makes the detail check inventory again, which is its second call.
        controller.pause().resume();
        waitFor(() -> calls("tournament/inventory") == 2);
        idleABit();
        activity.findViewById(R.id.buyLayout).performClick();
        activity.findViewById(R.id.ticketIncrement).performClick();
        activity.findViewById(R.id.ticketIncrement).performClick();
        // Taking the count from 1 to 2 is accepted, while 2 to 3 is refused by the per-player
        // limit.
        assertEquals(activity.getString(R.string.MULT_TICKET_ADD_ERROR), message());
        assertEquals("2", text(activity, R.id.ticketCount));

        activity.findViewById(R.id.addCartPopupButton).performClick();
        // Adding stores the tournament in CartStore and its count of 2 in CartManager, and
        // CheckoutState holds 20, which is 2 x 10.
        assertTrue(CartStore.getInstance().getItemIds().contains("t001-quick"));
        assertEquals(2, CartManager.getInstance().getCount("t001-quick"));
        assertEquals(20.0, CheckoutState.getInstance().getBlings(), 0);
        assertTrue(activity.isFinishing());

        activity = detail("t001-quick").get();                     // already in the cart: not added twice
        activity.findViewById(R.id.buyLayout).performClick();
        activity.findViewById(R.id.addCartPopupButton).performClick();
        // A second add of the same tournament is refused, and the stored count stays at 2.
        assertEquals(activity.getString(R.string.ALREADY_ADDED_GAME), message());
        assertEquals(2, CartManager.getInstance().getCount("t001-quick"));
    }

    /** A jackpot's countdown runs while the detail shows and stops with it. */
    @Test
    public void jackpotCountdownStopsWhenTheDetailCloses() throws Exception {
        ActivityController<GameDetailActivity> controller = detail("t005-jackpot");
        // Reads the seconds view, then waits for it to change, which shows the countdown is
        // running.
        TextView seconds = controller.get().findViewById(R.id.secView);
        String shown = seconds.getText().toString();
        waitFor(() -> !seconds.getText().toString().equals(shown));
        controller.pause().stop().destroy();
        // After the detail is destroyed, the text stays the same through an idle period, so the
        // countdown has stopped.
        String left = seconds.getText().toString();
        idleABit();
        assertEquals(left, seconds.getText().toString());
    }

    @Test
    public void backWithTheCartPopupOpenOnlyClosesThePopup() throws Exception {
        GameDetailActivity activity = detail("t001-quick").get();
        activity.findViewById(R.id.buyLayout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multiCartGame).getVisibility());
        // Back closes the open popup first, instead of leaving the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.multiCartGame).getVisibility());
        assertFalse(activity.isFinishing());                       // still on the detail
    }
}
