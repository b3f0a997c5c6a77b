package com.rentano.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rentano.android.events.OfferFilterState;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the lobby, tickets and play tests: a signed-in player whose profile has (or lacks) a legal state, the
 * first-run guides already seen, and the app's process-wide cart and filter state emptied (it outlives a test).
 */
abstract class PlayAreaTest extends AppTest {

    @Before
    public void signedIn() {
        AppPreferences.getInstance().setLoginStatus(true);
        AppPreferences.getInstance().setCustomerToken("customer-token");
        profile(true);
        AppPreferences.getInstance().saveSectionValue("Lobby", "Lobby");
        AppPreferences.getInstance().saveSectionValue("PurchaseTickets", "PurchaseTickets");
        AppPreferences.getInstance().saveSectionValue("TOURDETAIL", "tourdetail");
        AppPreferences.getInstance().saveSectionValue("LEADERBOARD", "leaderboard");
        OfferFilterState.getInstance().reset();
        OfferFilterState.getInstance().setRefreshing(false);
        RentanoUtils.resetTicketState();
        RentanoUtils.resetBookNowState();
        AppPreferences.getInstance().setSyncData(new JSONObject());
        AppPreferences.getInstance().setScoreAble(false);
    }

    /** The stored profile, as users/getprofile/ answers it, with or without a legal state. */
    void profile(boolean legalState) {
        try {
            JSONObject profile = server.answer("GET users/getprofile/");
            profile.getJSONObject("user_profile").put("legal_state", legalState);
            AppPreferences.getInstance().setCustomerData(profile.toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Reads an uploaded score as the server does: AES/CBC, key = first 32 hex chars of sha256(secret), the app's IV. */
    static String decrypt(String base64, String secret) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(secret.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(hex.substring(0, 32).getBytes("UTF-8"), "AES"),
                new javax.crypto.spec.IvParameterSpec(com.rentano.android.utils.ApiUrls.ivForEncryption.getBytes("UTF-8")));
        return new String(cipher.doFinal(android.util.Base64.decode(base64, android.util.Base64.DEFAULT)), "UTF-8");
    }

    /** The message of the dialog shown last (DialogHelper's and the detail screen's message popup). */
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.popupMessageText)).getText().toString();
    }

    /** The row at a position of a list, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleABit();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The page of the lobby's banner pager showing the banner with that label. */
    static View banner(android.support.v4.view.ViewPager banners, String label) {
        for (int i = 0; i < banners.getChildCount(); i++) {
            TextView name = banners.getChildAt(i).findViewById(R.id.jackpotName);
            if (name != null && name.getText().toString().equals(label)) return banners.getChildAt(i);
        }
        throw new AssertionError("no banner " + label);
    }

    /** A screen started for a result by the parent (or one of its fragments), started as Android does. */
    static class Child<T extends Activity> {
        final ActivityController<?> parent;
        final ShadowActivity.IntentForResult request;
        final ActivityController<T> controller;
        final T activity;

        Child(ActivityController<?> parent, Class<T> type) {
            // the starts are recorded app-wide: earlier plain starts of other screens are passed over
            ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
            waitFor(() -> {
                while ((next[0] = shadowOf(parent.get()).getNextStartedActivityForResult()) != null) {
                    if (next[0].intent.getComponent().getClassName().equals(type.getName())) return true;
                }
                return false;
            });
            this.parent = parent;
            this.request = next[0];
            parent.pause();
            this.controller = Robolectric.buildActivity(type, next[0].intent).setup();
            this.activity = controller.get();
        }

        /** Waits until the screen finishes, then hands its result to the parent, which comes back to the front. */
        void returnResult() {
            long end = System.currentTimeMillis() + 60000;              // a game ends by its own timers
            while (!activity.isFinishing() && System.currentTimeMillis() < end) idleABit();
            if (!activity.isFinishing()) throw new AssertionError("timed out waiting");
            ShadowActivity child = shadowOf(activity);
            shadowOf(parent.get()).receiveResult(request.intent, child.getResultCode(), child.getResultIntent());
            parent.resume();
            controller.pause().stop().destroy();
        }
    }
}
