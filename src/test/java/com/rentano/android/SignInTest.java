/*
 * Drives the app's entry screens through Robolectric. These are the first-run tour, the permission
 * gate, and password log-in, including the OTP asked for when the account is in use on another
 * device. That OTP arrives typed or in an SMS broadcast. The tests also cover the hidden server
 * picker, forgotten and new passwords, and logout from the menu with and without a reachable
 * server. Static helpers type text key by key, click views and build the login screen once its
 * regions have loaded. They also assemble a GSM SMS-DELIVER PDU, so the app's SMS receiver gets a
 * message in the format a phone delivers.
 */
package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.rentano.android.activities.AccessLocationActivity;
import com.rentano.android.activities.ActivityLogin;
import com.rentano.android.activities.ActivityLogin_Signup;
import com.rentano.android.activities.ForgotPassword;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.activities.StartProductTool;
import com.rentano.android.activities.UserSignupFlow;
import com.rentano.android.activities.WelcomeActivity;
import com.rentano.android.events.EventState;
import com.rentano.android.events.UserState;
import com.rentano.android.settings.SelectServerActivity;
import com.rentano.android.utils.AppObservable;
import com.rentano.android.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** First run, the permission gate, log-in (password, OTP, SMS), the server picker, passwords and logout. */
public class SignInTest extends AppTest {

    @Before
    public void phone() {
        // The singletons outlive each test's activities; screens of earlier tests must not hear this one's events.
        AppObservable.getInstance().deleteObservers();
        EventState.getInstance().deleteObservers();
        UserState.getInstance().deleteObservers();
        // The device's IMEI: the app's password encryption key.
        imei(RuntimeEnvironment.getApplication());
    }

    /** The IMEI as a context of the app reads it (a screen in another language has its own telephony service). */
    static <T extends Context> T imei(T context) {
        // Robolectric's shadow TelephonyManager reports this ID. The context is returned so the
        // call can wrap an activity build inline, as the create-password test does.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        return context;
    }

    static void type(Activity activity, int id, String text) {
        // Key by key, as the screens' text watchers expect (they switch filters between mobile and email).
        TextView field = activity.findViewById(id);
        // Cleared first, so typing into a field a second time replaces its text instead of
        // appending to it.
        field.setText("");
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static ActivityLogin loginScreen() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The region list fills in after setup, so the screen is handed back only once it has
        // rows.
        waitFor(() -> ((ViewGroup) login.findViewById(R.id.topRegions)).getChildCount() > 0);
        return login;
    }

    /** An SMS as the phone delivers it (3GPP SMS-DELIVER, alphanumeric sender, GSM 7-bit text). */
    static byte[] smsPdu(String sender, String body) {
        // Both strings are packed into 7-bit septets first. The address length below counts
        // semi-octets, two per packed byte, so a 9-character sender packed into 8 bytes gives 16.
        byte[] from = pack7(sender), text = pack7(body);
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        // SMSC length of zero: the PDU carries no service-centre address.
        pdu.write(0);
        // First octet of an SMS-DELIVER.
        pdu.write(4);
        pdu.write(from.length * 2);
        // Address type for an alphanumeric sender, whose address field holds packed septets
        // instead of digits.
        pdu.write(0xD0);
        pdu.write(from, 0, from.length);
        // Protocol identifier 0.
        pdu.write(0);
        // Data coding scheme 0 is the GSM 7-bit default alphabet, matching what pack7 produces.
        pdu.write(0);
        // The seven-byte service-centre timestamp.
        pdu.write(new byte[]{0x42, 0x50, 0x21, 0x21, 0x43, 0x51, 0x00}, 0, 7);
        // User data length counts septets, so it is the character count, not the packed byte
        // count.
        pdu.write(body.length());
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    static byte[] pack7(String s) {
        // Each character takes 7 bits, so n characters need ceil(7n/8) bytes: for 9 characters,
        // (63+7)/8 = 8.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            // bit is where this character starts in the packed stream; the mask keeps its low 7
            // bits.
            int bit = i * 7, c = s.charAt(i) & 0x7f;
            // The low bits go into the byte where the character starts; the cast drops whatever
            // shifts past 8 bits.
            out[bit / 8] |= (byte) (c << (bit % 8));
            // At a bit offset of 2 to 7, the 7 bits do not fit in the rest of the byte, so the
            // high bits spill into the next one; at offset 0 or 1 they fit. For "AB": 'A' (0x41)
            // fills byte 0 from bit 0. 'B' (0x42) starts at bit 7, puts its low bit (0) in bit 7
            // of byte 0, and puts 0x42>>1 = 0x21 in byte 1, giving {0x41, 0x21}.
            if (bit % 8 > 1 && bit / 8 + 1 < out.length) out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
        }
        return out;
    }

    @Test
    public void firstRunTourEndsAtSignInChooser() {
        StartProductTool start = Robolectric.buildActivity(StartProductTool.class).setup().get();
        click(start, R.id.bt_start);
        Intent welcomeIntent = waitForStart(WelcomeActivity.class);
        assertTrue(start.isFinishing());
        // Robolectric records started activities without launching them, so the tour is built
        // again from the captured intent.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        assertEquals(4, ((ViewGroup) welcome.findViewById(R.id.layoutDots)).getChildCount());
        // Three taps move from the first to the fourth of the four slides.
        for (int slide = 1; slide < 4; slide++) {
            click(welcome, R.id.layout_start);
        }
        assertEquals("Done", text(welcome.getWindow().getDecorView(), R.id.btn_next));
        assertFalse(shown(welcome, R.id.skipButton));
        // On the last slide the same button means Done: it opens the chooser with an empty from
        // extra and closes the tour.
        click(welcome, R.id.layout_start);
        assertEquals("", waitForStart(ActivityLogin_Signup.class).getStringExtra("from"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void permissionGateAsksThenChecksLocation() {
        StartTest.deviceReady();
        // Both permissions are denied first, so the gate has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        AccessLocationActivity gate = Robolectric.buildActivity(AccessLocationActivity.class).setup().get();
        click(gate, R.id.bt_allow_access);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(gate).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not deliver permission results, so the callback is called by hand with
        // the request code the screen used.
        gate.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // With location granted, the gate then asks for phone state.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(gate).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        gate.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitForStart(StartProductTool.class);
        assertTrue(AppPreferences.getInstance().isImiAllowed());
        // After both grants, the location reaches the server's geolock check with a latitude of
        // 12.97, within 0.001.
        assertEquals(12.97, server.last("geolockedstatus/").body.optDouble("lat"), 0.001);
    }

    @Test
    public void loginWithMobileAndPasswordOpensMainScreen() {
        ActivityLogin login = loginScreen();
        type(login, R.id.email_phoneText, "9876543210");
        type(login, R.id.passwordText, "Asha@123");
        click(login, R.id.loginButtonLayout);
        waitForStart(HamburgerActivity.class);
        // The password goes to the server transformed, not as typed.
        assertNotEquals("Asha@123", server.last("auth/login/").body.optString("password"));
        assertTrue(AppPreferences.getInstance().isLoggedIn());
        // The stored tokens come from the server's login reply.
        assertEquals("ct-9876543210", AppPreferences.getInstance().getCustomerToken());
        assertEquals("st-9876543210", AppPreferences.getInstance().getSessionToken());
        assertTrue(AppPreferences.getInstance().getCustomerDataJson().toString().contains("asha@example.com"));
        // A returning user is taken out of the first-time flow.
        assertFalse(AppPreferences.getInstance().isUserFirstFlow());
        assertTrue(login.isFinishing());
    }

    @Test
    public void shortNumberAndWrongPasswordShowTheirMessage() {
        ActivityLogin login = loginScreen();
        type(login, R.id.email_phoneText, "12345");
        type(login, R.id.passwordText, "Asha@123");
        click(login, R.id.loginButtonLayout);
        // A five-digit number is refused on the device with the resource's message, and no login
        // request is sent.
        assertEquals(login.getString(R.string.MOBILE_ERROR), text(login.getWindow().getDecorView(), R.id.errorText));
        assertNull(server.last("auth/login/"));

        // An email address is accepted in the same field; the wrong password is refused by the
        // server and shown in the same error text.
        type(login, R.id.email_phoneText, "asha@example.com");
        type(login, R.id.passwordText, "Wrong@123");
        click(login, R.id.loginButtonLayout);
        waitForCall("auth/login/");
        assertEquals("The password you entered is incorrect.", text(login.getWindow().getDecorView(), R.id.errorText));
        assertTrue(shown(login, R.id.phoneErrorLayout));
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        // A refused login starts no screen.
        assertNull(nextStarted());
    }

    /**
     * Logged in on another device: the OTP popup; a wrong OTP is refused, after three even the right one until a new
     * OTP is asked for; then the right one (from the incoming SMS) logs in.
     */
    @Test
    public void loginElsewhereAsksForOtp() {
        ActivityLogin login = loginScreen();
        type(login, R.id.email_phoneText, "9876500001");
        type(login, R.id.passwordText, "Ravi@123");
        click(login, R.id.loginButtonLayout);
        waitForCall("auth/reset/sendotp/");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(text(popup.getWindow().getDecorView(), R.id.popupMessageText).contains("another device"));
        String incorrect = "The OTP you entered is incorrect.", tooMany = "Too many wrong attempts. Please request a new OTP.";
        // Expected replies per attempt: two wrong codes refused, then too many. The fourth
        // attempt, although correct, is still refused until a new OTP is requested.
        String[] answers = {incorrect, incorrect, tooMany, tooMany};
        for (int tries = 1; tries <= 4; tries++) {
            if (tries < 4) {
                ((TextView) popup.findViewById(R.id.otp)).setText("1111");
                popup.findViewById(R.id.popupOk).performClick();
            } else {
                sms("0001");                                    // the right one, too late
            }
            // Copied into a final local so the lambda can read it. Each attempt adds one verify
            // request, so the count equals the attempt number.
            int sent = tries;
            waitFor(() -> calls("auth/reset/verifyotp/") == sent);
            idleABit();
            assertEquals(answers[tries - 1], message());
        }
        assertFalse(AppPreferences.getInstance().isLoggedIn());

        // a new OTP once the resend link opens; the right one arrives by SMS and is sent at once
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        popup.findViewById(R.id.tv_resend_otp).performClick();
        waitFor(() -> calls("auth/reset/sendotp/") == 2);
        idleABit();
        // The SMS alone, with no tap, fills in and sends the OTP.
        sms("0001");
        waitForStart(HamburgerActivity.class);
        assertEquals("0001", server.last("auth/reset/verifyotp/").body.optString("otp"));
        // After the OTP, the login is sent again with type 2.
        assertEquals("2", server.last("auth/login/").body.optString("type"));
        assertEquals("ct-9876500001", AppPreferences.getInstance().getCustomerToken());
        assertTrue(AppPreferences.getInstance().getCustomerDataJson().toString().contains("ravi@example.com"));
    }

    /** An SMS with the text from the OTP sender, as the phone broadcasts it. */
    static void sms(String otp) {
        // The platform's SMS_RECEIVED broadcast carries the PDU array under "pdus" and its
        // encoding under "format"; the sender name marks the message as coming from the OTP
        // sender.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("AD-TANTST", "Your OTP is " + otp + ". Do not share it.")})
                .putExtra("format", "3gpp"));
    }

    @Test
    public void hiddenCredentialsOpenServerPickerWhichStoresBaseUrl() {
        ActivityLogin login = loginScreen();
        // These values open the picker instead of logging in; no login request is sent.
        type(login, R.id.email_phoneText, "SERVER_SELECT_USER_PLACEHOLDER");
        type(login, R.id.passwordText, "SERVER_SELECT_PASSWORD_PLACEHOLDER");
        click(login, R.id.loginButtonLayout);
        Intent picker = waitForStart(SelectServerActivity.class);
        assertNull(server.last("auth/login/"));
        // Marked logged in before the choice, so the check below shows that picking a server logs
        // the user out.
        AppPreferences.getInstance().setLoginStatus(true);
        SelectServerActivity select = Robolectric.buildActivity(SelectServerActivity.class, picker).setup().get();
        click(select, R.id.qaUrl);
        // The choice is stored as baseURL in the shared preferences file named by the SharedPref
        // string.
        assertEquals("https://apiqa.sample.example/v1.3/", RuntimeEnvironment.getApplication()
                .getSharedPreferences(select.getString(R.string.SharedPref), 0).getString("baseURL", null));
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        assertTrue(select.isFinishing());
    }

    /** Forgot password: all countries listed, OTP requested and checked (a wrong one refused), new password set. */
    @Test
    public void forgotPasswordSetsANewPassword() {
        ActivityLogin login = loginScreen();
        click(login, R.id.resetPassword);
        Intent intent = waitForStart(ForgotPassword.class);
        assertEquals("forgotPass", intent.getStringExtra("from"));
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, intent).setup().get();
        // The top and full region lists together hold four countries.
        assertEquals(4, ((ViewGroup) forgot.findViewById(R.id.topRegions)).getChildCount()
                + ((ViewGroup) forgot.findViewById(R.id.allRegions)).getChildCount());
        type(forgot, R.id.email_phoneFP, "9876543210");
        click(forgot, R.id.submitButton);
        waitForCall("auth/reset/sendotp/");
        // A reset OTP is requested with type 1.
        assertEquals("1", server.last("auth/reset/sendotp/").body.optString("type"));
        // The same button moves through stages, and its label shows which stage the screen is in.
        assertEquals("Verify OTP", text(forgot.getWindow().getDecorView(), R.id.submitButton));
        type(forgot, R.id.otpText, "9999");
        click(forgot, R.id.submitButton);
        waitForCall("auth/reset/verifyotp/");
        assertTrue(shown(forgot, R.id.otpErrorPopup));
        assertEquals("The OTP you entered is incorrect.", text(forgot.getWindow().getDecorView(), R.id.errorMessage));
        // Dismissing the error popup lets the OTP be typed again.
        click(forgot, R.id.typeOtpAgain);
        type(forgot, R.id.otpText, "3210");
        click(forgot, R.id.submitButton);
        waitFor(() -> "Create Password".equals(text(forgot.getWindow().getDecorView(), R.id.submitButton)));
        type(forgot, R.id.password, "abcdef");
        click(forgot, R.id.submitButton);
        // abcdef is refused on the device with the resource's password message, before any
        // request.
        assertEquals(forgot.getString(R.string.PASSWORD_ERROR), text(forgot.getWindow().getDecorView(), R.id.errorTextFP));
        type(forgot, R.id.password, "New@1234");
        click(forgot, R.id.submitButton);
        waitForCall("auth/reset/password/");
        // The server's state shows the new password recorded for the number.
        assertEquals("New@1234", server.state.get("password:9876543210"));
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.popupOk).performClick();
        assertTrue(forgot.isFinishing());
    }

    /** Create password (profile row): OTP to the stored number at once, then password, then logged out. */
    @Test
    public void createPasswordLogsOutAfterwards() throws Exception {
        StartTest.logIn();
        // The stored profile supplies the number the OTP is sent to.
        AppPreferences.getInstance().setCustomerData(server.answer("GET users/getprofile/").toString());
        // Wrapped so the device ID is also set on this screen's own telephony service.
        ForgotPassword create = imei(Robolectric.buildActivity(ForgotPassword.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgotPassword.class).putExtra("from", "createPass")).setup().get());
        // The OTP is requested as soon as the screen opens, without a tap.
        waitForCall("auth/reset/sendotp/");
        assertEquals("9876543210", server.last("auth/reset/sendotp/").body.optString("username"));
        type(create, R.id.otpText, "3210");
        click(create, R.id.submitButton);
        waitFor(() -> "Create Password".equals(text(create.getWindow().getDecorView(), R.id.submitButton)));
        type(create, R.id.password, "Made@123");
        click(create, R.id.submitButton);
        waitForCall("auth/reset/password/");
        ShadowDialog.getLatestDialog().findViewById(R.id.popupOk).performClick();
        waitForStart(ActivityLogin_Signup.class);
        // Logging out completes after the chooser starts, so the flag is polled.
        waitFor(() -> !AppPreferences.getInstance().isLoggedIn());

        assertEquals("", AppPreferences.getInstance().getSessionToken());
    }

    @Test
    public void menuLogoutReturnsToChooserWithSessionCleared() {
        StartTest.logIn();
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        click(main, R.id.more);
        idleABit();
        // Row 9 is the last menu row; its tag confirms it is Logout before it is tapped.
        View logout = row(main.findViewById(R.id.hamburger), 9);     // the last row
        assertEquals("Logout", logout.getTag());
        logout.findViewById(R.id.layout_item).performClick();
        // Confirming the popup sends the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.popupOk).performClick();
        assertEquals("", waitForStart(ActivityLogin_Signup.class).getStringExtra("from"));
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        assertEquals("", AppPreferences.getInstance().getSessionToken());
        assertEquals("", AppPreferences.getInstance().getCustomerToken());
    }

    /** Logout lost to the network: the spinner closes and an error says so; the user stays logged in. */
    @Test
    @Config(application = TestApp.Unreachable.class, instrumentedPackages = TestApp.Unreachable.SANDBOX)
    public void menuLogoutLostToNetworkClosesSpinnerAndTellsUser() {
        StartTest.logIn();
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        click(main, R.id.more);
        idleABit();
        View logout = row(main.findViewById(R.id.hamburger), 9);
        assertEquals("Logout", logout.getTag());
        logout.findViewById(R.id.layout_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popupOk).performClick();
        // Waits until the latest dialog has a message view, which the error popup has and the
        // spinner does not.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popupMessageText) != null);
        assertEquals("Logout could not be completed. Please try again.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popupMessageText)).getText().toString());
        // Any dialog holding the loading icon is the spinner, and none may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.findViewById(R.id.millionLoadingIcon) != null && dialog.isShowing());
        }
        // A failed logout keeps the session.
        assertTrue(AppPreferences.getInstance().isLoggedIn());
    }

    @Test
    public void chooserOpensSignUpLoginAndFacebook() {
        ActivityLogin_Signup chooser = Robolectric.buildActivity(ActivityLogin_Signup.class).setup().get();
        click(chooser, R.id.createAccount);
        // Create account opens sign-up in edit mode.
        assertEquals("edit", waitForStart(UserSignupFlow.class).getStringExtra("action"));
        click(chooser, R.id.loginButton);
        waitForStart(ActivityLogin.class);
        click(chooser, R.id.facebookLogin);
        // Facebook login is started for a result, so it is read from the for-result record instead
        // of the plain started list.
        Intent facebook = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
    }
}
