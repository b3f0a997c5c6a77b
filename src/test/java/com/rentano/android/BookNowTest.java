/*
 * Tests the Book Now express checkout that a tournament's detail screen opens, run against a
 * scripted server whose recorded calls and state map the tests read back. Each test opens BookNow
 * through the shared helpers, taps through payment and checks the body posted to checkout/order/,
 * any verification call, the started success screen and the CartItems singleton. The tests cover a
 * blings-only order, a refusal for too few blings, a Razorpay payment that is then verified, a
 * cancelled ticket removed with minus, and Retry after the network returns.
 */
package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.rentano.android.activities.GameDetailActivity;
import com.rentano.android.activities.PaymentSuccessActivity;
import com.rentano.android.booknow.BookNow;
import com.rentano.android.booknow.CartItems;
import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Book Now: the detail screen's express checkout, BookNow with CartFragment("bookNow"), PaymentManager. */
public class BookNowTest extends PlayAreaTest {

    /** Book Now for tickets of a lobby tournament from its detail screen: the BookNow screen once its cart has loaded. */
    BookNow bookNow(String tid, int tickets) throws Exception {
        // Looks up the tournament JSON by id and passes it to the JSON overload, so this overload
        // only adds the id lookup.
        return bookNow(tournament(tid), tickets);
    }

    @Test
    public void blingsTournamentIsPaidWithBlingsWithoutAGateway() throws Exception {
        BookNow screen = bookNow("t008-blings", 1);
        assertEquals("1 Item in Cart", text(screen, R.id.headerTitle));
        screen.findViewById(R.id.proceed).performClick();
        Intent success = waitForStart(PaymentSuccessActivity.class);
        // server.last returns the most recent recorded call to that path, and its body is the JSON
        // the app posted.
        JSONObject order = server.last("checkout/order/").body;
        // An empty paymentMethod together with isCredits true is how a blings-paid order appears,
        // with no gateway named.
        assertEquals("", order.getString("paymentMethod"));
        assertTrue(order.getBoolean("isCredits"));
        assertEquals("t008-blings", order.getJSONArray("tournaments").getJSONObject(0).getString("tournamentId"));
        assertTrue(success.getStringExtra("cartId").startsWith("order_"));
        // A successful order clears the express cart, so a later Book Now starts from an empty
        // cart.
        assertTrue(CartItems.getInstance().isEmpty());
    }

    @Test
    public void blingsTournamentWithTooFewBlingsIsRefused() throws Exception {
        // The wallet leaves only 50 blings, which is too few for this tournament, so the screen
        // refuses before it posts any order.
        server.state.put("wallet", new JSONObject().put("credits", 50).put("amount", 0));
        BookNow screen = bookNow("t008-blings", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Not Enough Blings", ((TextView) dialog.findViewById(R.id.popupTittle)).getText().toString());
        dialog.findViewById(R.id.popupOk).performClick();
        // Tapping Ok on the refusal popup closes Book Now, and the null below shows no order was
        // ever posted.
        assertTrue(screen.isFinishing());
        assertEquals(null, server.last("checkout/order/"));
    }

    @Test
    public void paidRazorpayAnswerIsVerifiedThroughThePaymentHandler() throws Exception {
        BookNow screen = bookNow("t002-big", 2);
        assertEquals("\u20b9118.00", text(screen, R.id.totalPaymentAmount));   // 2 x 50 + 18% tax
        CartTest.pick(screen, "Razorpay");
        // Primes the Razorpay Checkout to answer the next payment as paid with this id, so the
        // flow goes on to verification.
        Checkout.answerNextWithPayment("pay_test_2");
        screen.findViewById(R.id.proceed).performClick();
        Intent success = waitForStart(PaymentSuccessActivity.class);
        // Two tickets of one tournament are sent as one entry with qty 2, not as two entries.
        assertEquals(2, server.last("checkout/order/").body.getJSONArray("tournaments").getJSONObject(0).getInt("qty"));
        JSONObject verified = server.last("checkout/paymentsuccess/").body;
        assertEquals("pay_test_2", verified.getString("payment_id"));
        assertEquals("razorpay", verified.getString("paymentMethod"));
        // The success screen receives the verified order id as its cartId extra.
        assertEquals(verified.getString("order_id"), success.getStringExtra("cartId"));
        assertEquals("paid", ((JSONObject) server.state.get("order:" + verified.getString("order_id"))).getString("status"));
    }

    /** A cancelled tournament taken out with its minus button no longer blocks the next Book Now. */
    @Test
    public void aCancelledTournamentTakenOutWithMinusNoLongerBlocksCheckout() throws Exception {
        // Inventory status 0 marks the tournament cancelled, so its row shows the cancelled text
        // in place of the ticket count.
        server.state.put("inventory:t002-big", new JSONObject().put("status", 0));
        BookNow screen = bookNow("t002-big", 1);
        assertEquals(screen.getString(R.string.TOURNAMENT_CANCEL), text(screen, R.id.ticOutOfStock));
        // With only one ticket in the cart, minus removes the only row, which empties the Book Now
        // cart and closes the screen.
        screen.findViewById(R.id.cartticketDecremet).performClick();
        assertTrue(screen.isFinishing());

        server.state.remove("inventory:t002-big");                            // on sale again
        // Clears the recorded calls so that the wait below can only be met by the second Book Now.
        forgetCalls();
        screen = bookNow("t002-big", 1);
        CartTest.pick(screen, "Razorpay");
        screen.findViewById(R.id.proceed).performClick();
        // The order is posted, so the cancelled ticket removed earlier left nothing behind to
        // block checkout.
        waitForCall("checkout/order/");
    }

    /** Book Now opened without a network offers Retry, which loads the same Book Now ticket once the network is back. */
    @Test
    public void retryWithoutANetworkLoadsTheSameBookNowTicket() throws Exception {
        GameDetailActivity detail = detail("t002-big").get();
        // bookNowUp opens the Book Now panel and bookNowButton starts BookNow, whose intent is
        // captured here so the network can be cut before the screen is built.
        detail.findViewById(R.id.bookNowUp).performClick();
        detail.findViewById(R.id.bookNowButton).performClick();
        Intent open = waitForStart(BookNow.class);
        StartTest.network(false);
        BookNow screen = Robolectric.buildActivity(BookNow.class, open).setup().get();
        assertTrue(shown(screen, R.id.noNetworkLayoutCart));
        StartTest.network(true);
        forgetCalls();
        screen.findViewById(R.id.retryNetworkCall).performClick();
        waitForCall("tournament/inventory");
        // The retried inventory request names the same tournament that the captured intent
        // carried.
        assertEquals("t002-big", server.last("tournament/inventory").body.getJSONArray("tournaments").getString(0));
        assertEquals("1 Item in Cart", text(screen, R.id.headerTitle));
    }
}
