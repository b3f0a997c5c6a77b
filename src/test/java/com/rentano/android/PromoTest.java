/*
 * Drives the promotion screen, opened from the main menu, against the test server. A code typed by
 * hand is refused with an error message and the screen stays open. Tapping the first listed code
 * then sends that code and shows a success message. The screen finishes only when that message's
 * OK is tapped.
 */
package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.rentano.android.activities.ApplyPromotion;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Apply a promotion code, opened from the main screen's menu ("Promos & Offers"). */
public class PromoTest extends PlayAreaTest {

    @Test
    public void promoCodesAreListedAndAppliedAndAWrongCodeIsRefused() throws Exception {
        ApplyPromotion screen = fromMenu("Promos & Offers", ApplyPromotion.class);
        // Waits for the code list to load, so the container read further down already holds its
        // rows.
        waitForCall("promocodes");

        ((EditText) screen.findViewById(R.id.applyCouponText)).setText("BAD1");
        screen.findViewById(R.id.applyCoupon).performClick();
        waitForCall("apply/promo");
        assertEquals("Invalid promo code", message());
        assertFalse(screen.isFinishing());

        LinearLayout list = screen.findViewById(R.id.containerOfCouponList);
        assertEquals("WELCOME50", text(list.getChildAt(0), R.id.couponCode));
        list.getChildAt(0).findViewById(R.id.applyListCoupon).performClick();
        // The count has to reach two because the refused code above already made one apply
        // request; idleABit then lets the reply reach the screen before the message is read.
        waitFor(() -> calls("apply/promo") == 2);
        idleABit();
        assertEquals("WELCOME50", server.last("apply/promo").body.getString("promo_code"));
        assertEquals("50 bonus blings added to your account", message());
        // The screen finishing only after OK shows the close is tied to the popup, not to the
        // successful reply.
        assertFalse(screen.isFinishing());                          // the message stays until OK
        ShadowDialog.getLatestDialog().findViewById(R.id.popupOk).performClick();
        assertTrue(screen.isFinishing());
    }
}
