/*
 * Tests the cart tab of the main screen, from tickets added on detail screens through tax and
 * totals, gateway selection, coupons, blings and stock checks, to the order, payment and
 * verification calls recorded by the scripted server. addToCart and cartTab set up each test by
 * driving the UI as a player would, and pick chooses a payment row by its label. The Razorpay
 * Checkout and PaytmPGService are primed per test with answerNextWithPayment to answer paid, and
 * otherwise answer unpaid. Some tests change server state or install routes to force refusals,
 * sold-out rows or a held network reply.
 */
package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.activities.ApplyCoupon;
import com.rentano.android.activities.BrowseSimilarTour;
import com.rentano.android.activities.GameDetailActivity;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.activities.PaymentFailed;
import com.rentano.android.activities.PaymentSuccessActivity;
import com.rentano.android.payment.CartStore;
import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Cart checkout from the main screen's cart tab, with billing answering unpaid unless a test sets it paid. */
public class CartTest extends PlayAreaTest {

    /** Puts tickets of a lobby tournament into the cart from its detail screen, as a player does. */
    void addToCart(String tid, int tickets) throws Exception {
        // Opens the detail screen of a lobby tournament by its id.
        GameDetailActivity detail = detail(tid).get();
        // The buy popup opens at one ticket, so tickets minus one taps on plus reach the wanted
        // count; for example, 2 tickets needs one tap.
        detail.findViewById(R.id.buyLayout).performClick();
        for (int i = 1; i < tickets; i++) detail.findViewById(R.id.ticketIncrement).performClick();
        detail.findViewById(R.id.addCartPopupButton).performClick();
        // Clears the recorded calls so that the waits in cartTab and the tests see only the cart's
        // own requests.
        forgetCalls();                                                       // calls from here on are the cart's
    }

    /** The main screen on its cart tab, once the cart has loaded tax, wallet, inventory and gateways. */
    ActivityController<HamburgerActivity> cartTab() {
        // Builds a fresh main screen, whose cart tab reads the cart that earlier addToCart calls
        // filled.
        ActivityController<HamburgerActivity> main = Robolectric.buildActivity(HamburgerActivity.class).setup();
        main.get().findViewById(R.id.cart).performClick();
        // Waits for both the inventory check and the gateway list, so the rows and the payment
        // methods exist before any test taps them.
        waitForCall("tournament/inventory");
        waitForCall("gateways/");
        return main;
    }

    /** Picks a payment method row by its name. */
    static void pick(android.app.Activity activity, String name) {
        // Searches the three payment containers in this order and clicks the first row whose label
        // equals the name exactly.
        for (int container : new int[]{R.id.paymentMethodContainer, R.id.cardContainer, R.id.netbankingContainer}) {
            LinearLayout rows = activity.findViewById(container);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (text(row, R.id.paymentMethodText).equals(name)) {
                    row.performClick();
                    return;
                }
            }
        }
        // Fails the test when no row carries the name.
        throw new AssertionError("no payment method " + name);
    }

    @Test
    public void cartChecksOutThroughRazorpayWhichAnswersUnpaid() throws Exception {
        // Two different tournaments give two cart rows, one of them holding qty 2.
        addToCart("t002-big", 2);
        addToCart("t001-quick", 1);
        HamburgerActivity main = cartTab().get();

        LinearLayout rows = main.findViewById(R.id.cartRowContainer);
        assertEquals(2, rows.getChildCount());
        assertEquals("2 Items in Cart", text(main, R.id.headerTitle));
        assertEquals("Tax (18.0%)", text(main, R.id.taxText));
        assertEquals("\u20b9110.00", text(main, R.id.totalAmount));            // 2 x 50 + 10
        assertEquals("\u20b9129.80", text(main, R.id.totalPaymentAmount));     // + 18% tax
        // One inventory request checks every tournament in the cart together.
        assertEquals(2, server.last("tournament/inventory").body.getJSONArray("tournaments").length());

        pick(main, "Razorpay");
        main.findViewById(R.id.proceed).performClick();
        waitForCall("checkout/order/");
        JSONObject order = server.last("checkout/order/").body;
        // Choosing the Razorpay row sets the order's paymentMethod to razorpay.
        assertEquals("razorpay", order.getString("paymentMethod"));
        assertEquals(2, order.getJSONArray("tournaments").length());

        Intent failed = waitForStart(PaymentFailed.class);                    // the stand-in answers unpaid
        // The unpaid answer is reported to checkout/paymentfailed/ with the order id, which the
        // server state then marks as failed.
        String orderId = server.last("checkout/paymentfailed/").body.getString("order_id");
        assertEquals("failed", ((JSONObject) server.state.get("order:" + orderId)).getString("status"));
        // Builds the failure screen from the intent the cart started, to check its message.
        PaymentFailed screen = Robolectric.buildActivity(PaymentFailed.class, failed).setup().get();
        assertTrue(text(screen, R.id.paymentErrorMessage).startsWith("Payment was not completed"));
        assertEquals(2, CartStore.getInstance().getItemList().size());        // the cart stays for another try
    }

    @Test
    public void cartChecksOutThroughPaytmUnpaidThenPaidByTheTestsOwnAnswer() throws Exception {
        addToCart("t001-quick", 1);
        HamburgerActivity main = cartTab().get();
        pick(main, "Paytm");
        main.findViewById(R.id.proceed).performClick();
        // A Paytm failure shows only this toast, which has a trailing space, and leaves the cart
        // screen open.
        waitFor(() -> "Payment Transaction Failed ".equals(ShadowToast.getTextOfLatestToast()));   // the stand-in answers unpaid
        JSONObject order = server.last("checkout/order/").body;
        assertEquals("paytm_wallet", order.getString("paymentMethod"));
        // A Paytm order carries a cust_id, which the Razorpay orders above do not check.
        assertEquals("9876543210", order.getString("cust_id"));
        // No verification call was made and the cart keeps its one item, so Proceed can be tapped
        // again on the same screen.
        assertEquals(null, server.last("checkout/paymentsuccess/"));
        assertEquals(1, CartStore.getInstance().getItemList().size());

        // Primes the Paytm service so that the second Proceed on the same cart is answered as paid
        // with this transaction id.
        PaytmPGService.answerNextWithPayment("TXN-7");                         // the test's own paid answer
        main.findViewById(R.id.proceed).performClick();
        Intent success = waitForStart(PaymentSuccessActivity.class);
        JSONObject verified = server.last("checkout/paymentsuccess/").body;
        assertEquals("TXN-7", verified.getString("payment_id"));
        // TXNAMOUNT is the amount charged, written with two decimals; for example, 10 plus 18%
        // gives 11.80.
        assertEquals("11.80", verified.getJSONObject("data").getString("TXNAMOUNT"));   // 10 + 18% tax
        assertEquals("paid", ((JSONObject) server.state.get("order:" + verified.getString("order_id"))).getString("status"));
        assertEquals(verified.getString("order_id"), success.getStringExtra("cartId"));
        // The verified payment empties the cart.
        assertEquals(0, CartStore.getInstance().getItemList().size());
    }

    @Test
    public void paidCartIsVerifiedThenSuccessOffersSimilarTournamentsAndMyTickets() throws Exception {
        addToCart("t001-quick", 1);
        HamburgerActivity main = cartTab().get();
        pick(main, "Razorpay");
        Checkout.answerNextWithPayment("pay_test_1");                        // the test's own paid answer
        main.findViewById(R.id.proceed).performClick();

        Intent success = waitForStart(PaymentSuccessActivity.class);
        JSONObject verified = server.last("checkout/paymentsuccess/").body;
        assertEquals("pay_test_1", verified.getString("payment_id"));
        assertEquals("paid", ((JSONObject) server.state.get("order:" + verified.getString("order_id"))).getString("status"));
        assertEquals(verified.getString("order_id"), success.getStringExtra("cartId"));
        assertEquals(0, CartStore.getInstance().getItemList().size());

        // Similar tournaments for the order, then "View tickets" switches the main screen to my tickets
        PaymentSuccessActivity screen = Robolectric.buildActivity(PaymentSuccessActivity.class, success).setup().get();
        // The similar-tournaments link posts the order id to tournament/similar/ and starts
        // BrowseSimilarTour.
        screen.findViewById(R.id.tv_similar_tournament).performClick();
        Intent similar = waitForStart(BrowseSimilarTour.class);
        assertEquals(verified.getString("order_id"), server.last("tournament/similar/").body.getString("order_id"));
        // The whole server answer is passed on as a JSON string extra named response.
        assertTrue(new JSONObject(similar.getStringExtra("response")).getJSONObject("data").has("tournament_by_type"));
        RecyclerView offered = Robolectric.buildActivity(BrowseSimilarTour.class, similar).setup().get().findViewById(R.id.similarTournament);
        row(offered, offered.getAdapter().getItemCount() - 1);             // every row laid out
        // Builds a second success screen from the same intent to follow the View tickets path on
        // its own.
        screen = Robolectric.buildActivity(PaymentSuccessActivity.class, success).setup().get();
        screen.findViewById(R.id.tv_viewTickets).performClick();
        assertTrue(screen.isFinishing());
        // View tickets closes the success screen and leaves the main screen with its tickets tab
        // selected.
        assertTrue(main.findViewById(R.id.tickets).isSelected());
    }

    @Test
    public void couponLowersThePayableAmountByWhatTheServerGrants() throws Exception {
        addToCart("t002-big", 2);
        ActivityController<HamburgerActivity> controller = cartTab();
        HamburgerActivity main = controller.get();
        // Two tickets at 50 each give 100, and 18% tax adds 18.
        assertEquals("\u20b9118.00", text(main, R.id.totalPaymentAmount));     // 100 + 18% tax
        main.findViewById(R.id.applyCoupon).performClick();
        Intent open = waitForStart(ApplyCoupon.class);
        // Pauses the cart while the coupon screen runs, so the resume below acts like returning to
        // it.
        controller.pause();
        // The cart opens the coupon screen with couponFor set to addCart.
        assertEquals("addCart", open.getStringExtra("couponFor"));
        ApplyCoupon coupons = Robolectric.buildActivity(ApplyCoupon.class, open).setup().get();
        // The coupon list must load before a code is typed and before the list rows are used.
        waitForCall("discountcoupons/");
        ((android.widget.EditText) coupons.findViewById(R.id.applyCouponText)).setText("NOPE");
        coupons.findViewById(R.id.applyCoupon).performClick();
        waitForCall("discount/");
        // An unknown code gets this message, and the coupon screen stays open.
        assertEquals("Invalid coupon code", message());
        LinearLayout list = coupons.findViewById(R.id.containerOfCouponList);
        assertEquals("SAVE20", text(list.getChildAt(0), R.id.couponCode));
        list.getChildAt(0).findViewById(R.id.applyListCoupon).performClick();
        waitFor(coupons::isFinishing);
        JSONObject asked = server.last("discount/").body;
        assertEquals("SAVE20", asked.getString("couponCode"));
        // The discount request carries the cart's tickets with their quantities, here qty 2.
        assertEquals(2, asked.getJSONArray("tournaments").getJSONObject(0).getInt("qty"));

        // Counts the inventory loads before the resume, so the wait can detect the reload that the
        // resume triggers.
        int loads = calls("tournament/inventory");
        controller.resume();                                                 // back on the cart, which reloads
        waitFor(() -> calls("tournament/inventory") > loads);
        idleABit();
        // The 20 discount is taken before tax: 80 plus 14.40 gives 94.40.
        assertEquals("\u20b994.40", text(main, R.id.totalPaymentAmount));     // (100 - 20) + 18% tax
        // The coupon button then shows the discount amount in place of its label.
        assertEquals("\u20b920.00", text(main, R.id.applyCoupon));
    }

    @Test
    public void anExpiredOrSoldOutTournamentInTheCartBlocksCheckout() throws Exception {
        addToCart("t001-quick", 1);
        addToCart("t002-big", 1);
        // Inventory status 2 marks t001 expired, and 0 remaining tickets marks t002 sold out.
        server.state.put("inventory:t001-quick", new JSONObject().put("status", 2));
        server.state.put("inventory:t002-big", new JSONObject().put("remaining_tickets", 0));
        HamburgerActivity main = cartTab().get();
        LinearLayout rows = main.findViewById(R.id.cartRowContainer);
        // A set is used because the test does not depend on the order of the rows.
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.ticOutOfStock)).getText().toString());
        }
        assertTrue(shown.contains(main.getString(R.string.TOURNAMENT_EXPIRED)));
        assertTrue(shown.contains(main.getString(R.string.TICKET_OUT_OF_STOCK)));
        pick(main, "Razorpay");
        main.findViewById(R.id.proceed).performClick();
        // Either the expired message or the general cart error is accepted, since the test does
        // not fix which one Proceed shows first.
        assertTrue(java.util.Arrays.asList(main.getString(R.string.TOURNAMENT_EXPIRED), main.getString(R.string.CART_POPUP_ERROR))
                .contains(message()));
        // Gives any background work time to run, so the null check below covers a late order as
        // well.
        idleABit();
        assertEquals(null, server.last("checkout/order/"));
    }

    @Test
    public void blingsCoveringTheCartPlaceTheOrderWithoutAGatewayAndLeaveTheVault() throws Exception {
        addToCart("t002-big", 2);
        HamburgerActivity main = cartTab().get();
        main.findViewById(R.id.userCreditsView).performClick();              // 500 blings cover the 100 due
        // The payment methods are hidden while blings cover the whole amount.
        assertEquals(View.GONE, main.findViewById(R.id.paymentContainer).getVisibility());
        server.state.put("balance.credits", 60.0);                           // spent meanwhile elsewhere: refused
        main.findViewById(R.id.proceed).performClick();
        // The order is posted, and the server's refusal text is shown because a balance of 60 is
        // below the 100 due.
        waitForCall("checkout/order/");
        assertEquals("You don't have enough blings for this order.", message());
        // Removing the override restores the original balance, so the second Proceed goes through.
        server.state.remove("balance.credits");
        main.findViewById(R.id.proceed).performClick();
        Intent success = waitForStart(PaymentSuccessActivity.class);
        JSONObject order = server.last("checkout/order/").body;
        assertEquals("", order.getString("paymentMethod"));
        assertTrue(order.getBoolean("isCredits"));
        assertEquals(2, order.getJSONArray("tournaments").getJSONObject(0).getInt("qty"));
        assertTrue(success.getStringExtra("cartId").startsWith("order_"));
        // Opens the main screen on the vault tab.
        HamburgerActivity vault = vault();
        // The vault balance drops by the 100 spent: 500 minus 100 leaves 400.00.
        waitFor(() -> text(vault, R.id.tv_credits).equals("400.00"));
    }

    /** Proceed tapped while the cart's tickets are still being checked does nothing; the cart then loads as usual. */
    @Test
    public void proceedBeforeTheCartHasLoadedDoesNothing() throws Exception {
        addToCart("t001-quick", 1);
        // The latch is stored under "slow:" plus the path, which is the key the route below looks
        // up.
        CountDownLatch slow = new CountDownLatch(1);                         // a slow network: the check waits for the test
        server.state.put("slow:tournament/inventory", slow);
        server.route("tournament/inventory", call -> {
            Object wait = server.state.get("slow:" + call.path);
            // Holds the inventory reply until the test counts the latch down, for at most 10
            // seconds.
            if (wait != null) ((CountDownLatch) wait).await(10, TimeUnit.SECONDS);
            return null;
        });
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        main.findViewById(R.id.cart).performClick();
        // The request is recorded while its reply is still held, so Proceed is tapped during the
        // check.
        waitFor(() -> server.last("tournament/inventory") != null);
        main.findViewById(R.id.proceed).performClick();
        // Releases the held reply, after which the cart finishes loading and asks for gateways.
        slow.countDown();
        waitForCall("gateways/");
        // The row is still there and no order was posted, so the early Proceed left the cart
        // untouched.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.cartRowContainer)).getChildCount());
        assertEquals(null, server.last("checkout/order/"));
    }

    /** A ticket price with paise counts in full in the cart, at its plus button and at Book Now. */
    @Test
    public void aTicketPriceWithPaiseCountsInFull() throws Exception {
        // Overrides the lobby price with 12.5 before the detail screen is built from this JSON.
        JSONObject tournament = tournament("t002-big").put("price", 12.5);  // the lobby's price, with paise
        GameDetailActivity detail = detail(tournament).get();
        detail.findViewById(R.id.buyLayout).performClick();
        detail.findViewById(R.id.ticketIncrement).performClick();
        detail.findViewById(R.id.addCartPopupButton).performClick();
        forgetCalls();
        HamburgerActivity main = cartTab().get();
        assertEquals("\u20b925.00", text(main, R.id.totalAmount));            // 2 x 12.50
        // Plus adds a third ticket: 3 x 12.50 gives 37.50.
        main.findViewById(R.id.cartticketIncrement).performClick();
        assertEquals("\u20b937.50", text(main, R.id.totalAmount));

        // Book Now for one ticket keeps the paise as well, showing 12.50 and not 12.
        assertEquals("\u20b912.50", text(bookNow(tournament, 1), R.id.totalAmount));
    }

    /** A cart info answer other than status 1 closes the spinner. */
    @Test
    public void aRefusedCartInfoClosesTheSpinner() throws Exception {
        addToCart("t001-quick", 1);
        // While this flag is in state, the route answers cart info with status 0 and a message,
        // and returns null otherwise.
        server.state.put("refuse:checkout/cartinfo/", true);
        server.route("checkout/cartinfo/", call -> server.state.containsKey("refuse:" + call.path)
                ? new JSONObject().put("status", 0).put("message", "Try again later") : null);
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        main.findViewById(R.id.cart).performClick();
        waitForCall("checkout/cartinfo/");
        // The latest dialog is the loading spinner, which the refused answer has closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
