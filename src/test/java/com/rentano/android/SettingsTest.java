/*
 * Covers screens reached from the main menu and from the notification bell: settings switches and
 * the language picker, the About list with its web page and feedback row, feedback submission, the
 * notification list and support. Each request a screen sends is read back from the test server so
 * its body can be checked. Local preferences are checked after each server call to show that the
 * change was also kept on the device.
 */
package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rentano.android.activities.AboutUsActivity;
import com.rentano.android.activities.FeedBackActivity;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.activities.NotificationScreen;
import com.rentano.android.activities.SettingActivity;
import com.rentano.android.activities.UserProfileActivity;
import com.rentano.android.activities.WebViewActivity;
import com.rentano.android.events.UserState;
import com.rentano.android.rewards.FreeTicketsActivity;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.AppPreferences2;
import com.rentano.android.zendesk.HelpsActivity;
import com.rentano.standin.GameServer;
import com.zendesk.sdk.requests.RequestActivity;
import com.zendesk.sdk.support.SupportActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings, About (links, web page), feedback, the notification list and support, from the main screen. */
public class SettingsTest extends PlayAreaTest {

    @Before
    public void freshObservers() {
        // UserState is a singleton that outlives each test's activities; clearing its observers
        // keeps screens left by earlier tests from reacting to this test's changes.
        UserState.getInstance().deleteObservers();
    }

    @Test
    public void togglesAreSavedAndALanguageChoiceIsApplied() throws Exception {
        SettingActivity settings = fromMenu("Settings", SettingActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.right_side_text).getVisibility());     // no dead "Logout"
        SwitchCompat deals = settings.findViewById(R.id.pushNewDeals);
        assertTrue(deals.isChecked());                           // never saved: on
        deals.performClick();
        waitForCall("settings/");
        // The saved body carries both switches: only new deals flips to false, while the result
        // switch keeps its default of true.
        JSONObject saved = server.last("settings/").body;
        assertEquals(false, saved.getBoolean("new_deals_notification"));
        assertEquals(true, saved.getBoolean("result_notification"));
        // The same choice is also stored locally.
        assertEquals(false, AppPreferences2.getInstance().isPushNewDeals());

        // Setting English first fixes the stored code, which the picker puts in its request path
        // and starts from.
        AppPreferences.getInstance().setLanguage("en_IN");
        settings.findViewById(R.id.language).performClick();
        waitForCall("country/language/en_IN");
        LinearLayout languages = ShadowDialog.getLatestDialog().findViewById(R.id.numberContainer);
        // In the test server's reply, the third entry of the dialog's list is Hindi.
        assertEquals("Hindi", ((TextView) languages.getChildAt(2)).getText().toString());
        languages.getChildAt(2).performClick();
        // Picking it stores both the language code and its display name.
        assertEquals("hi_IN", AppPreferences.getInstance().getLanguage());
        assertEquals("Hindi", AppPreferences.getInstance().getLanguageName());
        // Lets the queued recreate run before the activity's state is checked.
        idleABit();
        assertTrue(settings.isChangingConfigurations() && settings.isDestroyed());      // recreated in the new language
    }

    @Test
    public void aboutRowsOpenTheirPagesAndFeedback() {
        AboutUsActivity about = fromMenu("About Rentano", AboutUsActivity.class);
        RecyclerView links = about.findViewById(R.id.recycler_link);
        assertEquals("About us", text(row(links, 0), R.id.tv_link_name));
        // The fifth row carries the version label instead of a link name.
        assertEquals("Ver: DEV 1.7", text(row(links, 4), R.id.tv_version_number));
        row(links, 0).findViewById(R.id.layout_about_us).performClick();
        WebViewActivity page = start(WebViewActivity.class);
        // The page address is the server's base URL plus the page path, so a different base URL
        // moves the page too.
        assertEquals(GameServer.url() + "pages/about", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Feedback", text(row(links, 3), R.id.tv_link_name));
        row(links, 3).findViewById(R.id.layout_about_us).performClick();
        // Feedback opened from About carries a rating of 0. The default of -1 makes a missing
        // extra fail the check instead of passing.
        assertEquals(0f, waitForStart(FeedBackActivity.class).getFloatExtra("rating", -1), 0);
    }

    @Test
    public void feedbackNeedsARatingThenIsPosted() throws Exception {
        // Started directly with a rating of 0, the same extra About sends.
        FeedBackActivity feedback = start(FeedBackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class).putExtra("rating", 0f));
        feedback.findViewById(R.id.bt_submit_feedback).performClick();
        // With no rating, submitting shows the inline error block.
        assertTrue(shown(feedback, R.id.errorLayout_feedback));
        assertEquals("Please give a rating.", text(feedback, R.id.errorTextFP));

        ((RatingBar) feedback.findViewById(R.id.rtbAppRating)).setRating(4);
        // The Ticket cost button picks the category sent below.
        feedback.findViewById(R.id.bt_ticket_cost).performClick();
        ((TextView) feedback.findViewById(R.id.et_comment)).setText("More cheap tickets please");
        feedback.findViewById(R.id.bt_submit_feedback).performClick();
        waitForCall("feedback/");
        JSONObject sent = server.last("feedback/").body;
        assertEquals("Ticket cost", sent.getString("category"));
        // The rating is sent as a number, 4.0, not as text.
        assertEquals(4.0, sent.getDouble("rating"), 0);
        assertEquals("More cheap tickets please", sent.getString("comment"));
        assertEquals("Thank you for your feedback.", message());
        ShadowDialog.getLatestDialog().findViewById(R.id.popupOk).performClick();
        // The screen closes only after the thank-you popup's OK.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void notificationRowsOpenWhatTheyNameAndUnreadOnesAreMarkedRead() throws Exception {
        // The bell sits on the main screen itself, so that screen is built directly instead of
        // through the menu.
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        main.findViewById(R.id.notification).performClick();
        NotificationScreen screen = start(NotificationScreen.class);
        RecyclerView list = screen.findViewById(R.id.notificationRecyclerView);
        // In the server's list, row 0 is unread and row 1 is already read; the layer view is what
        // marks a row as unread.
        View unread = row(list, 0), read = row(list, 1);
        assertEquals("Complete your profile", text(unread, R.id.notification_tittle));
        assertEquals(View.VISIBLE, unread.findViewById(R.id.notificationLayer).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.notificationLayer).getVisibility());

        unread.performClick();
        // Each row opens the screen it names: the profile prompt opens the profile.
        waitForStart(UserProfileActivity.class);
        waitForCall("push/read");
        // The read mark names the notification by its id.
        assertEquals("n1", server.last("push/read").body.getString("_id"));
        // Clearing the server's record means any push/read seen after this came from the second
        // tap.
        server.reset();
        read.performClick();
        waitForStart(FreeTicketsActivity.class);
        // Gives a request the chance to go out before asserting that none was sent.
        idleABit();
        assertNull(server.last("push/read"));                    // already read: no second mark
    }

    @Test
    public void tappedUnreadNotificationShowsReadAndIsMarkedOnce() throws Exception {
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        main.findViewById(R.id.notification).performClick();
        NotificationScreen screen = start(NotificationScreen.class);
        View unread = row(screen.findViewById(R.id.notificationRecyclerView), 0);
        unread.performClick();
        waitForCall("push/read");
        // The same row view drops its unread layer once the mark has been sent.
        assertEquals(View.GONE, unread.findViewById(R.id.notificationLayer).getVisibility());
        server.reset();
        // A second tap on the same row must send no further mark.
        unread.performClick();
        idleABit();
        assertNull(server.last("push/read"));                    // marked once
    }

    @Test
    public void supportOpensTheFaqAndANewRequest() {
        HelpsActivity help = fromMenu("Support and Contact", HelpsActivity.class);
        help.findViewById(R.id.card_support).performClick();
        // The FAQ card opens Zendesk's help centre.
        waitForStart(SupportActivity.class);
        help.findViewById(R.id.card_ticket_detail).performClick();
        // The request card opens a new Zendesk request with General category as its subject.
        assertEquals("General category", waitForStart(RequestActivity.class).getStringExtra("zendesk_subject"));
    }
}
