package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.rentano.android.activities.ApplyPromotion;

import org.junit.Test;

/** J8 apply a promotion code, opened from the main screen's menu ("Promos & Offers"). */
public class PromoTest extends PlayAreaTest {

    @Test
    public void promoCodesAreListedAndAppliedAndAWrongCodeIsRefused() throws Exception {
        ApplyPromotion screen = fromMenu("Promos & Offers", ApplyPromotion.class);
        waitForCall("promocodes");

        ((EditText) screen.findViewById(R.id.applyCouponText)).setText("BAD1");
        screen.findViewById(R.id.applyCoupon).performClick();
        waitForCall("apply/promo");
        assertEquals("Invalid promo code", message());
        assertFalse(screen.isFinishing());

        LinearLayout list = screen.findViewById(R.id.containerOfCouponList);
        assertEquals("WELCOME50", text(list.getChildAt(0), R.id.couponCode));
        list.getChildAt(0).findViewById(R.id.applyListCoupon).performClick();
        waitFor(screen::isFinishing);
        assertEquals("WELCOME50", server.last("apply/promo").body.getString("promo_code"));
        assertEquals("50 bonus blings added to your account", message());
    }
}
