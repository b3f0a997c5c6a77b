package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.activities.ApplyPromotion;
import com.rentano.android.activities.HamburgerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J8 apply a promotion code, opened from the main screen's menu ("Promos & Offers"). */
public class PromoTest extends PlayAreaTest {

    @Test
    public void promoCodesAreListedAndAppliedAndAWrongCodeIsRefused() throws Exception {
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        main.findViewById(R.id.more).performClick();
        idleABit();
        RecyclerView menu = main.findViewById(R.id.hamburger);
        View promos = null;
        for (int position = 1; promos == null; position++) {
            View candidate = row(menu, position);
            if ("Promos & Offers".equals(candidate.getTag())) promos = candidate;
        }
        promos.findViewById(R.id.layout_item).performClick();
        ApplyPromotion screen = Robolectric.buildActivity(ApplyPromotion.class, waitForStart(ApplyPromotion.class)).setup().get();
        waitForCall("promocodes");

        ((EditText) screen.findViewById(R.id.applyCouponText)).setText("BAD1");
        screen.findViewById(R.id.applyCoupon).performClick();
        waitForCall("apply/promo");
        assertEquals("Invalid promo code", message());
        assertTrue(!screen.isFinishing());

        LinearLayout list = screen.findViewById(R.id.containerOfCouponList);
        assertEquals("WELCOME50", ((TextView) list.getChildAt(0).findViewById(R.id.couponCode)).getText().toString());
        list.getChildAt(0).findViewById(R.id.applyListCoupon).performClick();
        waitFor(screen::isFinishing);
        assertEquals("WELCOME50", server.last("apply/promo").body.getString("promo_code"));
        assertEquals("50 bonus blings added to your account", message());
    }
}
