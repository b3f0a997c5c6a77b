package com.rentano.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentano.android.activities.GameDetailActivity;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.booknow.BookNow;
import com.rentano.android.events.OfferFilterState;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the tests of a signed-in player (lobby, tickets, play, cart, vault, rewards, profile, settings): the
 * stand-in's profile (currency ₹, mobile 9876543210) with (or without) a legal state, the first-run guides already
 * seen, and the app's process-wide cart, checkout and filter state emptied (it outlives a test). Screens are reached
 * from the main screen's tabs, vault cards and menu rows.
 */
public abstract class PlayAreaTest extends AppTest {

    @Before
    public void signedIn() {
        AppPreferences.getInstance().setLoginStatus(true);
        AppPreferences.getInstance().setCustomerToken("customer-token");
        profile(true);
        AppPreferences.getInstance().saveSectionValue("Lobby", "Lobby");
        AppPreferences.getInstance().saveSectionValue("Profile", "Profile");
        AppPreferences.getInstance().saveSectionValue("PurchaseTickets", "PurchaseTickets");
        AppPreferences.getInstance().saveSectionValue("TOURDETAIL", "tourdetail");
        AppPreferences.getInstance().saveSectionValue("LEADERBOARD", "leaderboard");
        OfferFilterState.getInstance().deleteObservers();          // main screens of earlier tests: gone with their process on a device
        OfferFilterState.getInstance().reset();
        OfferFilterState.getInstance().setRefreshing(false);
        RentanoUtils.resetTicketState();
        RentanoUtils.resetBookNowState();
        RentanoUtils.resetCartAmounts();
        RentanoUtils.resetPaymentState();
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

    /** The detail screen as a lobby row opens it, with the stand-in lobby's tournament, once its inventory is in. */
    ActivityController<GameDetailActivity> detail(String tid) throws Exception {
        return detail(tournament(tid));
    }

    /** The stand-in lobby's tournament with that tid. */
    JSONObject tournament(String tid) throws Exception {
        JSONArray lobby = server.answer("tournament/lobby/").getJSONArray("upcomming");
        JSONObject tournament = null;
        for (int i = 0; i < lobby.length(); i++) {
            if (lobby.getJSONObject(i).getString("tid").equals(tid)) tournament = lobby.getJSONObject(i);
        }
        return tournament;
    }

    ActivityController<GameDetailActivity> detail(JSONObject tournament) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("gameDetail", tournament.toString()).putExtra("openFor", "lobby");
        ActivityController<GameDetailActivity> detail = Robolectric.buildActivity(GameDetailActivity.class, intent).setup();
        waitForCall("tournament/inventory");
        return detail;
    }

    /** Book Now for tickets of a tournament from its detail screen: the BookNow screen once its cart has loaded. */
    BookNow bookNow(JSONObject tournament, int tickets) throws Exception {
        GameDetailActivity detail = detail(tournament).get();
        detail.findViewById(R.id.bookNowUp).performClick();
        for (int i = 1; i < tickets; i++) detail.findViewById(R.id.ticketIncrement).performClick();
        detail.findViewById(R.id.bookNowButton).performClick();
        Intent open = waitForStart(BookNow.class);
        forgetCalls();                                                       // calls from here on are the cart's
        BookNow bookNow = Robolectric.buildActivity(BookNow.class, open).setup().get();
        waitForCall("tournament/inventory");
        waitForCall("gateways/");
        return bookNow;
    }

    /** Forgets the calls so far (the server's test hooks stay): calls from here on are the next screen's. */
    void forgetCalls() {
        Map<String, Object> hooks = new HashMap<>(server.state);
        server.reset();
        server.state.putAll(hooks);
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

    /** The HTML message of the web-view popup shown last (withdrawal, claim and form confirmations), or null. */
    static String webMessage() {
        String message = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            WebView web = dialog.findViewById(R.id.webViewMessage);
            if (web != null && shadowOf(web).getLastLoadData() != null) message = shadowOf(web).getLastLoadData().data;
        }
        return message;
    }

    /** The page of the lobby's banner pager showing the banner with that label. */
    static View banner(android.support.v4.view.ViewPager banners, String label) {
        for (int i = 0; i < banners.getChildCount(); i++) {
            TextView name = banners.getChildAt(i).findViewById(R.id.jackpotName);
            if (name != null && name.getText().toString().equals(label)) return banners.getChildAt(i);
        }
        throw new AssertionError("no banner " + label);
    }

    /** The main screen showing its vault tab. */
    static HamburgerActivity vault() {
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        main.findViewById(R.id.wallet).performClick();
        idleABit();
        return main;
    }

    /** Taps a card of the vault tab and starts the screen it opens. */
    static <T extends Activity> T fromVault(int card, Class<T> type) {
        vault().findViewById(card).performClick();
        return start(type);
    }

    /** Taps the row of the main screen's menu ("More" tab) with the given title and starts the screen it opens. */
    static <T extends Activity> T fromMenu(String title, Class<T> type) {
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        main.findViewById(R.id.more).performClick();
        idleABit();
        RecyclerView menu = main.findViewById(R.id.hamburger);
        for (int position = 1; ; position++) {
            View row = row(menu, position);
            if (title.equals(row.getTag())) {
                row.findViewById(R.id.layout_item).performClick();
                return start(type);
            }
        }
    }

    /** Waits until the app starts a screen of the given type and starts it with that intent. */
    static <T extends Activity> T start(Class<T> type) {
        return start(type, waitForStart(type));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
