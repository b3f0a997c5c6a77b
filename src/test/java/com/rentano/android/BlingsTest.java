/*
 * Drives the blings purchase through real activities. amountScreen opens the blings screen, waits
 * for its balance call, taps add and builds the amount screen from the intent that tap started.
 * One case checks the amount bounds and that no gateways request goes out before a valid amount is
 * entered. The other two carry the chosen amount into the payment screen and check what the server
 * records for an unpaid and for a paid payment. Each server step is awaited by its path before its
 * effects are asserted.
 */
package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.rentano.android.activities.AddAmountInBlings;
import com.rentano.android.activities.AddBlingsPaymentMethod;
import com.rentano.android.rewards.BlingsActivity;
import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Buy blings: BlingsActivity's "add" -> AddAmountInBlings (SelectAmountFragment) -> AddBlingsPaymentMethod. */
public class BlingsTest extends PlayAreaTest {

    /** The amount screen, as the blings screen's "add" opens it. */
    AddAmountInBlings amountScreen() {
        BlingsActivity blings = Robolectric.buildActivity(BlingsActivity.class).setup().get();
        // The balance answer is awaited before add is tapped, so the tap lands on a loaded screen.
        waitForCall("vault/blings/");
        blings.findViewById(R.id.tv_add_blings).performClick();
        // waitForStart drains the app's recorded starts until the amount screen's intent appears,
        // and the screen is built from that same intent.
        return Robolectric.buildActivity(AddAmountInBlings.class, waitForStart(AddAmountInBlings.class)).setup().get();
    }

    static void enter(AddAmountInBlings screen, String amount) {
        ((EditText) screen.findViewById(R.id.manualAmount)).setText(amount);
        // Continue validates whatever amount is in the field at that moment.
        screen.findViewById(R.id.continuePay).performClick();
    }

    @Test
    public void anAmountOutsideFiftyToFiveThousandIsRefused() {
        AddAmountInBlings screen = amountScreen();
        String range = "Please enter an amount between \u20b950 and \u20b95000";
        // 49 and 5001 each lie one step outside a bound, and both must show the same range
        // message.
        for (String amount : new String[]{"49", "5001"}) {
            enter(screen, amount);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.phoneErrorLayout).getVisibility());
            assertEquals(range, text(screen, R.id.errorText));
        }
        // Idling first gives any request a refused amount might have sent time to reach the server
        // before the test checks that none did.
        idleABit();
        assertEquals(null, server.last("gateways/"));
        // 50, the lower bound itself, is accepted and reaches the payment screen as the "amount"
        // extra.
        enter(screen, "50");
        waitForCall("gateways/");
        assertEquals("50", waitForStart(AddBlingsPaymentMethod.class).getStringExtra("amount"));
    }

    @Test
    public void buyingBlingsReachesTheGatewayWhichAnswersUnpaid() throws Exception {
        AddAmountInBlings screen = amountScreen();
        assertEquals("\u20b9100", text(screen, R.id.rs100));
        screen.findViewById(R.id.rs100).performClick();
        screen.findViewById(R.id.continuePay).performClick();
        Intent open = waitForStart(AddBlingsPaymentMethod.class);
        assertEquals("100", open.getStringExtra("amount"));
        // "getways" is the extra key the amount screen uses to pass on the gateways answer.
        assertTrue(new JSONObject(open.getStringExtra("getways")).has("gateway"));

        AddBlingsPaymentMethod payment = Robolectric.buildActivity(AddBlingsPaymentMethod.class, open).setup().get();
        waitForCall("checkout/cartinfo/");
        assertEquals("\u20b9118.00", text(payment, R.id.totalPaymentAmount));   // 100 + 18% tax
        CartTest.pick(payment, "Razorpay");
        waitForCall("vault/blings/order/");
        assertEquals("razorpay", server.last("vault/blings/order/").body.getString("paymentMethod"));
        waitForCall("checkout/paymentfailed/");                          // the stand-in answers unpaid
        String orderId = server.last("checkout/paymentfailed/").body.getString("order_id");
        // The server's record for the order named in the failure call must now be marked failed.
        assertEquals("failed", ((JSONObject) server.state.get("order:" + orderId)).getString("status"));
        assertEquals(payment.getString(R.string.BLINGS_FAILED_MESSAGE), message());
        // Dismissing the failure popup closes the payment screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.popupOk).performClick();
        assertTrue(payment.isFinishing());
    }

    @Test
    public void paidBlingsAreVerifiedAndAddedToTheBalance() throws Exception {
        AddAmountInBlings screen = amountScreen();
        screen.findViewById(R.id.rs100).performClick();
        screen.findViewById(R.id.continuePay).performClick();
        AddBlingsPaymentMethod payment = Robolectric.buildActivity(AddBlingsPaymentMethod.class, waitForStart(AddBlingsPaymentMethod.class)).setup().get();
        waitForCall("checkout/cartinfo/");
        Checkout.answerNextWithPayment("pay_blings_1");                   // the test's own paid answer
        CartTest.pick(payment, "Razorpay");
        // With a paid answer the flow posts to the purchased path instead of paymentfailed, and
        // the payment id that Checkout returned is the one sent.
        waitForCall("vault/blings/purchased/");
        assertEquals(payment.getString(R.string.BLINGS_SUCCESS_MESSAGE), message());
        assertEquals("pay_blings_1", server.last("vault/blings/purchased/").body.getString("payment_id"));
        ShadowDialog.getLatestDialog().findViewById(R.id.popupOk).performClick();
        // A freshly built blings screen loads the balance again, and waitFor retries until it
        // reads 600.00.
        BlingsActivity blings = Robolectric.buildActivity(BlingsActivity.class).setup().get();
        waitFor(() -> text(blings, R.id.tv_available_blings_credits).equals("600.00"));
    }
}
