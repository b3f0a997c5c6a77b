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
import com.rentano.android.utils.RentanoUtils;
import com.razorpay.Checkout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J5 Book Now: the detail screen's express checkout, BookNow with CartFragment("bookNow"), PaymentManager. */
public class BookNowTest extends PlayAreaTest {

    /** Amounts a checkout of an earlier test left in the app's process-wide checkout state. */
    @Before
    public void noAmountsLeft() {
        RentanoUtils.resetCartAmounts();
        RentanoUtils.resetPaymentState();
    }

    /** Book Now from a lobby tournament's detail screen: the BookNow screen once its cart has loaded. */
    BookNow bookNow(String tid) throws Exception {
        JSONArray lobby = server.answer("tournament/lobby/").getJSONArray("upcomming");
        JSONObject tournament = null;
        for (int i = 0; i < lobby.length(); i++) {
            if (lobby.getJSONObject(i).getString("tid").equals(tid)) tournament = lobby.getJSONObject(i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("gameDetail", tournament.toString()).putExtra("openFor", "lobby");
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
        waitForCall("tournament/inventory");
        detail.findViewById(R.id.bookNowUp).performClick();
        detail.findViewById(R.id.bookNowButton).performClick();
        Intent open = waitForStart(BookNow.class);
        java.util.Map<String, Object> hooks = new java.util.HashMap<>(server.state);
        server.reset();                                                      // calls from here on are the cart's
        server.state.putAll(hooks);
        BookNow bookNow = Robolectric.buildActivity(BookNow.class, open).setup().get();
        waitForCall("tournament/inventory");
        waitForCall("gateways/");
        return bookNow;
    }

    @Test
    public void blingsTournamentIsPaidWithBlingsWithoutAGateway() throws Exception {
        BookNow screen = bookNow("t008-blings");
        assertEquals("1 Item in Cart", CartTest.text(screen, R.id.headerTitle));
        screen.findViewById(R.id.proceed).performClick();
        Intent success = waitForStart(PaymentSuccessActivity.class);
        JSONObject order = server.last("checkout/order/").body;
        assertEquals("", order.getString("paymentMethod"));
        assertTrue(order.getBoolean("isCredits"));
        assertEquals("t008-blings", order.getJSONArray("tournaments").getJSONObject(0).getString("tournamentId"));
        assertTrue(success.getStringExtra("cartId").startsWith("order_"));
        assertTrue(CartItems.getInstance().isEmpty());
    }

    @Test
    public void blingsTournamentWithTooFewBlingsIsRefused() throws Exception {
        server.state.put("wallet", new JSONObject().put("credits", 50).put("amount", 0));
        BookNow screen = bookNow("t008-blings");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Not Enough Blings", ((TextView) dialog.findViewById(R.id.popupTittle)).getText().toString());
        dialog.findViewById(R.id.popupOk).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(null, server.last("checkout/order/"));
    }

    @Test
    public void paidRazorpayAnswerIsVerifiedThroughThePaymentHandler() throws Exception {
        BookNow screen = bookNow("t002-big");
        assertEquals("\u20b959.00", CartTest.text(screen, R.id.totalPaymentAmount));   // 50 + 18% tax
        CartTest.pick(screen, "Razorpay");
        Checkout.answerNextWithPayment("pay_test_2");
        screen.findViewById(R.id.proceed).performClick();
        Intent success = waitForStart(PaymentSuccessActivity.class);
        JSONObject verified = server.last("checkout/paymentsuccess/").body;
        assertEquals("pay_test_2", verified.getString("payment_id"));
        assertEquals("razorpay", verified.getString("paymentMethod"));
        assertEquals(verified.getString("order_id"), success.getStringExtra("cartId"));
        assertEquals("paid", ((JSONObject) server.state.get("order:" + verified.getString("order_id"))).getString("status"));
    }
}
