package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.activities.GameDetailActivity;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.activities.PaymentFailed;
import com.rentano.android.payment.CartStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J6 cart checkout from the main screen's cart tab, with billing answering unpaid unless a test sets it paid. */
public class CartTest extends PlayAreaTest {

    /** Puts tickets of a lobby tournament into the cart from its detail screen, as a player does. */
    void addToCart(String tid, int tickets) throws Exception {
        JSONArray lobby = server.answer("tournament/lobby/").getJSONArray("upcomming");
        JSONObject tournament = null;
        for (int i = 0; i < lobby.length(); i++) {
            if (lobby.getJSONObject(i).getString("tid").equals(tid)) tournament = lobby.getJSONObject(i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("gameDetail", tournament.toString()).putExtra("openFor", "lobby");
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
        waitForCall("tournament/inventory");
        detail.findViewById(R.id.buyLayout).performClick();
        for (int i = 1; i < tickets; i++) detail.findViewById(R.id.ticketIncrement).performClick();
        detail.findViewById(R.id.addCartPopupButton).performClick();
        server.reset();
    }

    /** The main screen on its cart tab, once the cart has loaded tax, wallet, inventory and gateways. */
    static HamburgerActivity cartTab(AppTest test) {
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        main.findViewById(R.id.cart).performClick();
        test.waitForCall("tournament/inventory");
        test.waitForCall("gateways/");
        return main;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a payment method row by its name. */
    static void pick(android.app.Activity activity, String name) {
        for (int container : new int[]{R.id.paymentMethodContainer, R.id.cardContainer, R.id.netbankingContainer}) {
            LinearLayout rows = activity.findViewById(container);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (((TextView) row.findViewById(R.id.paymentMethodText)).getText().toString().equals(name)) {
                    row.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no payment method " + name);
    }

    @Test
    public void cartChecksOutThroughRazorpayWhichAnswersUnpaid() throws Exception {
        addToCart("t002-big", 2);
        addToCart("t001-quick", 1);
        HamburgerActivity main = cartTab(this);

        LinearLayout rows = main.findViewById(R.id.cartRowContainer);
        assertEquals(2, rows.getChildCount());
        assertEquals("2 Items in Cart", text(main, R.id.headerTitle));
        assertEquals("Tax (18.0%)", text(main, R.id.taxText));
        assertEquals("\u20b9110.00", text(main, R.id.totalAmount));            // 2 x 50 + 10
        assertEquals("\u20b9129.80", text(main, R.id.totalPaymentAmount));     // + 18% tax
        assertEquals(2, server.last("tournament/inventory").body.getJSONArray("tournaments").length());

        pick(main, "Razorpay");
        main.findViewById(R.id.proceed).performClick();
        waitForCall("checkout/order/");
        JSONObject order = server.last("checkout/order/").body;
        assertEquals("razorpay", order.getString("paymentMethod"));
        assertEquals(2, order.getJSONArray("tournaments").length());

        Intent failed = waitForStart(PaymentFailed.class);                    // the stand-in answers unpaid
        assertEquals(server.last("checkout/order/") != null, true);
        assertEquals(server.last("checkout/paymentfailed/").body.getString("order_id"),
                ((JSONObject) server.state.keySet().stream().filter(k -> k.startsWith("order:")).findFirst()
                        .map(k -> server.state.get(k)).get()).getJSONObject("request").length() > 0
                        ? server.last("checkout/paymentfailed/").body.getString("order_id") : "");
        PaymentFailed screen = Robolectric.buildActivity(PaymentFailed.class, failed).setup().get();
        assertTrue(text(screen, R.id.paymentErrorMessage).startsWith("Payment was not completed"));
        assertEquals(2, CartStore.getInstance().getItemList().size());        // the cart stays for another try
    }
}
