/*
 * Drives the sign-up activity through each of its paths: requesting and verifying an OTP, creating
 * the profile, linking an existing number, building a profile after login, and the Google,
 * Truecaller and terms links, as well as lost connections. The helpers requestOtp and
 * verifiedNumber chain, so each test starts at the step it needs. fillProfile and saveAndConfirm
 * then fill and submit the create-profile form. The tests share the AppPreferences singleton and
 * the test server, and they check both the request bodies the server recorded and what the app
 * stored. Any test that changes the JVM default locale puts it back in a finally block.
 */
package com.rentano.android;

import static com.rentano.android.SignInTest.click;
import static com.rentano.android.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.rentano.android.activities.ActivityLogin;
import com.rentano.android.activities.ActivityTnC;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.activities.UserSignupFlow;
import com.rentano.android.fragments.BuildProfileFragment;
import com.rentano.android.fragments.CreateProfileFragment;
import com.rentano.android.utils.AppPreferences;

import com.rentano.standin.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Sign-up: number and OTP, the create-profile step, the profile build, and the sign-in services that can't be had. */
public class SignUpTest extends AppTest {

    /**
     * Runs before every test, so each one starts from the same phone setup.
     */
    @Before
    public void device() {
        // Calls SignInTest's phone() setup directly on a new instance, so this class reuses that
        // device state instead of repeating it, and then adds the phone-state and SMS permissions.
        new SignInTest().phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS);
    }

    /**
     * Returns whatever fragment currently fills the flow's container. Tests poll this through
     * waitFor to see when the flow has moved to another step.
     */
    static Fragment shownFragment(UserSignupFlow flow) {
        // Lets queued work and fragment transactions run first; otherwise the container could
        // still hold the previous step's fragment.
        idleABit();
        return flow.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The sign-up flow as the chooser opens it, with its number typed and the OTP requested. */
    UserSignupFlow requestOtp(String mobile) {
        // Uses the same "action"="edit" extra in every test that opens the flow from the start,
        // and setup() takes the activity through create, start and resume.
        UserSignupFlow flow = Robolectric.buildActivity(UserSignupFlow.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSignupFlow.class).putExtra("action", "edit")).setup().get();
        // The number can only be typed once the country list has filled at least one top-region
        // row, because that list is loaded after the activity starts.
        waitFor(() -> ((ViewGroup) flow.findViewById(R.id.topRegions)).getChildCount() > 0);
        type(flow, R.id.mobileNumber, mobile);
        click(flow, R.id.proceedButton);
        // Returns only after the server has recorded the OTP request, so callers can go straight
        // to typing the OTP.
        waitForCall("auth/genotp/");
        return flow;
    }

    /** The number verified with its OTP (its last four digits): on to the create-profile step. */
    UserSignupFlow verifiedNumber(String mobile) {
        UserSignupFlow flow = requestOtp(mobile);
        // The test server's OTP is the number's last four digits: for "9812345678", substring(6)
        // gives "5678". This only holds for ten-digit numbers.
        type(flow, R.id.otpText, mobile.substring(6));
        click(flow, R.id.proceedButton);
        // Verification succeeded once the create-profile fragment replaces the number step.
        waitFor(() -> shownFragment(flow) instanceof CreateProfileFragment);
        // Also waits for the terms fetch, so the create-profile form has its terms before any test
        // saves it.
        waitForCall("users/tnc/en_IN");
        return flow;
    }

    /**
     * Fills name and email and ticks the terms box. It takes any Activity so that tests outside
     * this flow can reuse it.
     */
    static void fillProfile(Activity flow, String name, String email) {
        type(flow, R.id.nameEditText, name);
        type(flow, R.id.emailEditText, email);
        click(flow, R.id.img_terms_condition);
    }

    /**
     * Save opens a confirmation popup, and its OK button sends the create-account request.
     * getLatestDialog is null if no popup opened, so this requires save to show one synchronously.
     */
    static void saveAndConfirm(Activity flow) {
        click(flow, R.id.saveProfile);
        ShadowDialog.getLatestDialog().findViewById(R.id.popupOk).performClick();
    }

    /** All countries listed, a wrong OTP refused, the right one verified, the account created and opened. */
    @Test
    public void signUpWithOtpCreatesAccountAndOpensMainScreen() {
        // The number "9812345678" is used throughout this test, and its right OTP is "5678".
        UserSignupFlow flow = requestOtp("9812345678");
        // Four countries in total, whether they are shown in the top region or the full list.
        assertEquals(4, ((ViewGroup) flow.findViewById(R.id.topRegions)).getChildCount()
                + ((ViewGroup) flow.findViewById(R.id.allRegions)).getChildCount());
        // The OTP request carries the country code of the selected country, which here is India's
        // "91".
        assertEquals("91", server.last("auth/genotp/").body.optString("country_code"));
        // "0000" is deliberately not the last four digits, so verification must fail.
        type(flow, R.id.otpText, "0000");
        click(flow, R.id.proceedButton);
        waitForCall("auth/verifyotp/");
        assertTrue(shown(flow, R.id.otpErrorPopup));
        assertEquals("The OTP you entered is incorrect.", text(flow.getWindow().getDecorView(), R.id.errorMessage));
        // Dismisses the error popup and goes back to the OTP field for a second try.
        click(flow, R.id.typeOtpAgain);
        type(flow, R.id.otpText, "5678");
        click(flow, R.id.proceedButton);
        waitFor(() -> shownFragment(flow) instanceof CreateProfileFragment);
        waitForCall("users/tnc/en_IN");

        fillProfile(flow, "Kiran Das", "kiran@example.com");
        saveAndConfirm(flow);
        waitForStart(HamburgerActivity.class);
        org.json.JSONObject sent = server.last("users/createaccountmodified/").body;
        assertEquals("7", sent.optString("tnc_id"));
        assertTrue(sent.optString("ver_hash").startsWith("ot-"));
        // The returned customer token is "ct-" followed by the number, and the app stores it.
        assertEquals("ct-9812345678", AppPreferences.getInstance().getCustomerToken());
        assertTrue(AppPreferences.getInstance().isLoggedIn());
        assertTrue(AppPreferences.getInstance().getCustomerDataJson().toString().contains("kiran@example.com"));
        // optInt defaults to -1, so a missing field fails the test instead of passing as 0. An OTP
        // sign-up has no password, so passwordset is 0.
        assertEquals(0, AppPreferences.getInstance().getCustomerDataJson().optJSONObject("user_profile").optInt("passwordset", -1));
    }

    /** The referral code is checked by the server: a wrong one shows its message and the form stays; a player's code is taken. */
    @Test
    public void wrongReferralCodeShowsMessageThenRightOneCreatesAccount() throws Exception {
        // Takes a valid code from the server's own canned answer, so the test does not hard-code
        // one.
        String code = server.answer("referral/code/").getJSONObject("data").getString("referral_code");
        UserSignupFlow flow = verifiedNumber("9812300001");
        fillProfile(flow, "Neha Iyer", "neha@example.com");
        // Reveals the promo field, which stays hidden until this is tapped.
        click(flow, R.id.havePromo);
        type(flow, R.id.promoEditText, "BAD1");
        saveAndConfirm(flow);
        // The server rejects "BAD1", and the error is shown on the same form, with no login
        // stored.
        waitForCall("users/createaccountmodified/");
        assertEquals("This referral code is not valid.", text(flow.getWindow().getDecorView(), R.id.errorText));
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        // The form keeps its other fields after the failure, so only the code is retyped before
        // saving again.
        type(flow, R.id.promoEditText, code);
        saveAndConfirm(flow);
        waitForStart(HamburgerActivity.class);
        assertEquals(code, server.last("users/createaccountmodified/").body.optString("referral_code"));
    }

    /** A number that already has an account: OTP and the account's password link it (no new account). */
    @Test
    public void existingNumberLinksWithItsPassword() {
        // "9876543210" already has an account on the test server, so saving leads to the link
        // popup instead of a new account.
        UserSignupFlow flow = verifiedNumber("9876543210");
        fillProfile(flow, "Asha Rao", "asha.new@example.com");
        saveAndConfirm(flow);
        // The server answers this case with a reset OTP request, and the account-exists popup
        // opens after that call.
        waitForCall("auth/reset/sendotp/");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(text(popup.getWindow().getDecorView(), R.id.accountExistMessage).contains("already exists"));
        type(flow, R.id.nameEditText, "Asha Rao");
        ((android.widget.TextView) popup.findViewById(R.id.passwordForProfile)).setText("Asha@123");
        popup.findViewById(R.id.accountExistOk).performClick();
        waitForStart(HamburgerActivity.class);
        // The linking request is sent as type 2 to the create-account endpoint.
        assertEquals(2, server.last("users/createaccountmodified/").body.optInt("type"));
        assertEquals("ct-9876543210", AppPreferences.getInstance().getCustomerToken());
    }

    /** Device language offered and declined: the number is verified, so the create-profile step follows in the app's language. */
    @Test
    public void declinedLanguageOpensCreateProfile() {
        // Locale.getDefault is global to the JVM, so it is saved here and restored in finally;
        // otherwise Hindi would leak into the tests that run after this one.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("hi", "IN"));
        try {
            UserSignupFlow flow = requestOtp("9812300002");
            // "0002" is the last four digits of "9812300002", so verification succeeds.
            type(flow, R.id.otpText, "0002");
            click(flow, R.id.proceedButton);
            // Because the device language differs from the app's, the app fetches the language
            // data and offers to switch.
            waitForCall("country/language/en_IN");
            Dialog language = ShadowDialog.getLatestDialog();
            assertTrue(text(language.getWindow().getDecorView(), R.id.popupMessageText).contains("Hindi"));
            language.findViewById(R.id.popupCancel).performClick();
            waitFor(() -> shownFragment(flow) instanceof CreateProfileFragment);
            waitForCall("users/tnc/en_IN");
            assertEquals("en_IN", AppPreferences.getInstance().getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Logged in with a profile not yet built: the build step (name, birthday, photo, gender) opens the main screen. */
    @Test
    public void unbuiltProfileIsBuiltAfterLogin() throws Exception {
        // The gallery and camera paths of the build step need these two permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // Writes a real 40 by 40 PNG to the cache dir, so that the gallery result below points to
        // a file that can be decoded and cropped.
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityLogin login = SignInTest.loginScreen();
        type(login, R.id.email_phoneText, "9876500002");
        type(login, R.id.passwordText, "Meera@123");
        click(login, R.id.loginButtonLayout);
        // A login whose profile is not built opens the sign-up flow with "onlyBuild" instead of
        // the main screen. Robolectric only records the intent, so the activity is built from it
        // on the next lines.
        Intent build = waitForStart(UserSignupFlow.class);
        assertEquals("onlyBuild", build.getStringExtra("defaultFragment"));
        UserSignupFlow flow = Robolectric.buildActivity(UserSignupFlow.class, build).setup().get();
        assertTrue(shownFragment(flow) instanceof BuildProfileFragment);
        // Submitting the empty form must fail on the first name first.
        click(flow, R.id.submitProfile);
        assertEquals(flow.getString(R.string.ERROR_FIRST_NAME), text(flow.getWindow().getDecorView(), R.id.errorText));
        type(flow, R.id.profileFirstName, "Meera Nair");
        click(flow, R.id.selectdob);
        ((DatePicker) flow.findViewById(R.id.date_piker)).updateDate(1990, 4, 5);
        click(flow, R.id.dob_update);
        click(flow, R.id.galleryButton);
        // Answers the gallery request the tap started, with RESULT_OK and the PNG's file URI as if
        // the user had picked it.
        shadowOf(flow).receiveResult(shadowOf(flow).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        idleABit();
        // A picked photo opens the crop view, and tv_done_build accepts the crop.
        assertTrue(shown(flow, R.id.crop_image_build));
        click(flow, R.id.tv_done_build);
        idleABit();
        click(flow, R.id.maleImage);
        click(flow, R.id.submitProfile);
        waitForStart(HamburgerActivity.class);
        org.json.JSONObject sent = server.last("users/createprofile/").body;
        assertEquals("1990-05-05", sent.optString("dob"));
        assertEquals("M", sent.optString("gender"));
        // The photo is uploaded as multipart in a separate call from the profile fields.
        assertTrue(server.last("users/profilepic/").headers.get("content-type").startsWith("multipart"));
        org.json.JSONObject profile = AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile");
        // The email comes from the existing account, not from the form, and the other fields come
        // back from the server as they were sent.
        assertEquals("meera@example.com", profile.getString("email"));
        assertEquals("Meera Nair", profile.getString("first_name"));          // what the build step sent comes back
        assertEquals("1990-05-05", profile.getString("birthday"));
        assertEquals("M", profile.getString("gender"));
        assertEquals(sent.getString("avatar"), profile.getString("avatar"));
        // This account logged in with a password, so passwordset is 1, unlike the OTP sign-up
        // where it is 0.
        assertEquals(1, profile.getInt("passwordset"));
    }

    /** Google sign-up without Play services: the sign-in result fails and nothing is sent. */
    @Test
    public void googleSignUpFailsWithoutPlayServices() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        UserSignupFlow flow = verifiedNumber("9812300003");
        // The terms box must be ticked before the Google button does anything.
        click(flow, R.id.img_terms_condition);
        click(flow, R.id.googleSignup);
        Intent signIn = shadowOf(flow).getNextStartedActivityForResult().intent;
        // A canceled sign-in result with no data is what the flow sees without Play services.
        shadowOf(flow).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        idleABit();
        // server.last is null for an endpoint that was never called, so this proves no
        // create-account request was sent.
        assertNull(server.last("users/createaccountmodified/"));
        assertTrue(shownFragment(flow) instanceof CreateProfileFragment);
    }

    /** A call lost to the network shows the no-network panel; Retry runs the last request (the country list) again. */
    @Test
    @Config(application = TestApp.Unreachable.class, instrumentedPackages = TestApp.Unreachable.SANDBOX)
    public void retryAfterLostConnectionReloadsCountries() {
        // Under TestApp.Unreachable every call fails as lost, starting with the country list this
        // screen loads on start.
        UserSignupFlow flow = Robolectric.buildActivity(UserSignupFlow.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSignupFlow.class).putExtra("action", "edit")).setup().get();
        waitFor(() -> shown(flow, R.id.noNetworkUpdateMob));
        click(flow, R.id.retryNetworkCall);
        // The panel hides as soon as Retry is tapped, and then the repeated request fails again
        // and brings it back.
        assertFalse(shown(flow, R.id.noNetworkUpdateMob));
        waitFor(() -> shown(flow, R.id.noNetworkUpdateMob));          // the country list asked for again, lost again
    }

    /** The profile build sent while the connection is lost: the failure is told, the form stays. */
    @Test
    @Config(application = TestApp.Unreachable.class, instrumentedPackages = TestApp.Unreachable.SANDBOX)
    public void buildProfileWithoutConnectionTellsTheFailure() {
        // Opens the build step directly through the "onlyBuild" extra, without any login.
        UserSignupFlow flow = Robolectric.buildActivity(UserSignupFlow.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSignupFlow.class).putExtra("defaultFragment", "onlyBuild")).setup().get();
        assertTrue(shownFragment(flow) instanceof BuildProfileFragment);
        type(flow, R.id.profileFirstName, "Meera Nair");
        click(flow, R.id.selectdob);
        ((DatePicker) flow.findViewById(R.id.date_piker)).updateDate(1990, 4, 5);
        click(flow, R.id.dob_update);
        click(flow, R.id.maleImage);
        click(flow, R.id.submitProfile);
        // Waits until a message popup exists, since the failure is reported only after the lost
        // call returns.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popupMessageText) != null);
        assertEquals("Something went wrong. Please try again.", message());
        assertTrue(shownFragment(flow) instanceof BuildProfileFragment);
    }

    /** Truecaller can't verify here: its button is hidden, a tap reports the failure, the OTP path stays. */

    @Test
    public void truecallerUnverifiedLeavesOtpPath() {
        // A flow opened as in requestOtp, but the number is never typed.
        UserSignupFlow flow = Robolectric.buildActivity(UserSignupFlow.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSignupFlow.class).putExtra("action", "edit")).setup().get();
        // The Truecaller layout stays GONE because Truecaller cannot verify the user here.
        assertEquals(View.GONE, flow.findViewById(R.id.truecallerLayout).getVisibility());
        // The button is tapped even though its layout is hidden, to reach the failure handler.
        click(flow, R.id.truecaller_button);
        idleABit();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to verify with True caller"));
        // The proceed button's tag stays "generateotp", so the next tap still asks for an OTP.
        assertEquals("generateotp", flow.findViewById(R.id.proceedButton).getTag());
    }

    /** The create-profile links open the terms page, view only (no Accept/Decline). */
    @Test
    public void termsLinkOpensTermsPage() {
        UserSignupFlow flow = verifiedNumber("9812300004");
        click(flow, R.id.tv_terms_conditions);
        Intent terms = waitForStart(ActivityTnC.class);
        assertEquals(GameServer.url() + "pages/tnc", terms.getStringExtra("loadUrl"));
        ActivityTnC page = Robolectric.buildActivity(ActivityTnC.class, terms).setup().get();
        // The WebView shadow records the loaded URL, which must match the extra exactly.
        assertEquals(GameServer.url() + "pages/tnc", shadowOf((WebView) page.findViewById(R.id.tncWebView)).getLastLoadedUrl());
        // Hiding the bottom buttons is what makes the page view-only, while the toolbar stays for
        // navigating back.
        assertEquals(View.GONE, page.findViewById(R.id.bottomButtons).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tncToolbar).getVisibility());
        // The flow activity is still usable, so the privacy link is tapped on it and checked the
        // same way.
        click(flow, R.id.tv_privacy_policy);
        assertEquals(GameServer.url() + "pages/privacy", waitForStart(ActivityTnC.class).getStringExtra("loadUrl"));
    }
}
