/*
 * Tests the profile area of a signed-in player. profile() reaches the profile screen through the
 * main menu's header, and its rows and accountList open PhotoIdView lists. The list rows lead to
 * edit screens, dialogs and PhotoIdForm forms. Form helpers find fields by their name tag, pick
 * the first dropdown entry or a gallery picture, and read what the server got through
 * server.calls() and server.last(). Several tests first put hooks in server.state or add routes to
 * shape the answers, such as a failing update or an extra checkbox field.
 */
package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.activities.CashWinningWithdrawAmount;
import com.rentano.android.activities.ForgotPassword;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.activities.PhotoIdForm;
import com.rentano.android.activities.PhotoIdView;
import com.rentano.android.activities.ProfileEmailVerification;
import com.rentano.android.activities.ResetPassword;
import com.rentano.android.activities.UserProfileActivity;
import com.rentano.android.activities.UserSignupFlow;
import com.rentano.android.events.AppEvents;
import com.rentano.android.events.UserState;
import com.rentano.android.fragments.MobileUpdateFragment;
import com.rentano.android.fragments.UpdateNumberOtpFragment;
import com.rentano.android.utils.AppObservable;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ObservableState;
import com.rentano.standin.GameServer;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Profile (menu header), its photo, the account list, name/email edits and the KYC forms. */
public class ProfileTest extends PlayAreaTest {

    @Before
    public void freshScreens() {
        // The singletons outlive each test's activities; screens of earlier tests must not hear this one's events.
        AppEvents.getInstance().deleteObservers();
        UserState.getInstance().deleteObservers();
        ObservableState.getInstance().deleteObservers();
        // finishOnResume is static, so a value set by an earlier test would otherwise carry over.
        PhotoIdForm.finishOnResume = false;
        // Granting both permissions up front lets the camera and gallery paths run in the photo
        // tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The profile screen, opened from the header of the main screen's menu once the profile is loaded. */
    static UserProfileActivity profile() {
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        main.findViewById(R.id.more).performClick();
        idleABit();
        View header = row((RecyclerView) main.findViewById(R.id.hamburger), 0).findViewById(R.id.layout_header);
        // Waits for the header to become enabled before tapping it.
        waitFor(header::isEnabled);
        header.performClick();
        // start waits for the intent the tap produced and builds that screen. The profile view
        // shows only after its data is in, so it is awaited.
        UserProfileActivity profile = start(UserProfileActivity.class);
        waitFor(() -> shown(profile, R.id.profileView));
        return profile;
    }

    /** A row of the profile screen (0 account, 1 identity documents, 2 bank account). */
    static View profileRow(Activity profile, int index) {
        // Rows are the direct children of profileContainer; an index past the count gives null.
        return ((LinearLayout) profile.findViewById(R.id.profileContainer)).getChildAt(index);
    }

    /** A row of PhotoIdView's list, as rendered last. */
    static View listRow(Activity list, int index) {
        return ((LinearLayout) list.findViewById(R.id.photoIdContainer)).getChildAt(index);
    }

    /** The account list (name, email, mobile, dob, gender, password) from the profile's account row. */
    static ActivityController<PhotoIdView> accountList(UserProfileActivity profile) {
        // The controller is returned rather than the activity, so a test can later pause and
        // resume the list.
        profileRow(profile, 0).performClick();
        return Robolectric.buildActivity(PhotoIdView.class, waitForStart(PhotoIdView.class)).setup();
    }

    /** The form field (view) tagged with the field's name. */
    static View field(PhotoIdForm form, String name) {
        // findViewWithTag matches the tag by equals and gives null when no field carries that
        // name.
        return form.findViewById(R.id.container).findViewWithTag(name);
    }

    /** Picks the first entry of a dropdown field. */
    static void choose(PhotoIdForm form, String name) {
        ((View) field(form, name).getParent()).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.bankContainer)).getChildAt(0).performClick();
    }

    /** The last form request (JSON) of a name, or null. */
    JSONObject formRequest(String name) {
        JSONObject found = null;
        // Keeps the last match, so a later request of the same name wins. Multipart uploads have
        // no JSON body and are skipped.
        for (GameServer.Call call : server.calls())
            if (call.path.equals("profile/forms/") && call.body != null && call.body.optString("name").equals(name)) found = call.body;
        return found;
    }

    /** Answers the gallery chooser a screen opened with a picture file, as the picker app would. */
    static void pickPicture(Activity screen) throws Exception {
        File file = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40x30 PNG in the screen's cache dir serves as the picked file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The next activity started for result must be a chooser. It is answered with RESULT_OK
        // and the file's Uri as data, as a picker returns it.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idleABit();
        // Idling lets the picked picture be handled before tv_done is tapped, and again after, so
        // the work that tap starts runs before the caller checks.
        screen.findViewById(R.id.tv_done).performClick();
        idleABit();
    }

    @Test
    public void menuHeaderOpensProfileWhoseRowsOpenTheirLists() throws Exception {
        UserProfileActivity profile = profile();
        assertEquals("Asha Rao", text(profile, R.id.userName));
        assertEquals("40%", text(profile, R.id.profileCompletePersent));   // mobile, gender, birthday + 10
        assertEquals(profile.getString(R.string.IDENTITY_VERIFICATION_UNDER_PROCESS), text(profile, R.id.warningText));
        // Row 0's subtitle is the mobile number from the profile stored by PlayAreaTest.
        assertEquals("9876543210", text(profileRow(profile, 0), R.id.rowSubtitle));

        profileRow(profile, 2).performClick();
        Intent bank = waitForStart(PhotoIdForm.class);
        // The empty bank row asks profile/forms/ for the form with action bank_account_ifsc. With
        // nothing saved, the form gets an empty userValues extra.
        assertEquals("bank_account_ifsc", formRequest("bank_account_ifsc").getString("form_action"));
        assertEquals("", bank.getStringExtra("userValues"));
    }

    @Test
    public void newPhotoIsCroppedAndUploaded() throws Exception {
        UserProfileActivity profile = profile();
        profile.findViewById(R.id.userImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryButton).performClick();
        pickPicture(profile);
        waitForCall("users/profilepic/");
        // The multipart body is read as ISO-8859-1, which maps every byte to one char, so the
        // binary image bytes cannot break the string.
        String body = new String(server.last("users/profilepic/").raw, "ISO-8859-1");
        assertTrue(body.contains("name=\"file\"; filename=\"image_0\"\r\nContent-Type: image/jpeg"));
        assertFalse(shown(profile, R.id.layout_crop_image));
        waitForCall("users/getprofile/");                       // the profile is fetched again afterwards
    }

    @Test
    public void genderAndBirthdayDialogsSaveToTheServer() throws Exception {
        PhotoIdView account = accountList(profile()).get();
        // Row 4 of the account list is gender, shown as a word, though it is sent as a letter (M).
        assertEquals("Female", text(listRow(account, 4), R.id.rowSubtitle));
        listRow(account, 4).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        gender.findViewById(R.id.male).performClick();
        gender.findViewById(R.id.genderUpdate).performClick();
        waitFor(() -> text(listRow(account, 4), R.id.rowSubtitle).equals("Male"));
        JSONObject sent = server.last("profile/updatedobgender/").body;
        assertEquals("M", sent.getString("gender"));
        // The update sends gender and birthday together; the birthday keeps its current value.
        assertEquals("1995-04-12", sent.getString("birthday"));

        // Row 3 shows the birthday as Mon-dd-yyyy: the stored 1995-04-12 reads Apr-12-1995.
        assertEquals("Apr-12-1995", text(listRow(account, 3), R.id.rowSubtitle));
        listRow(account, 3).performClick();
        Dialog birthday = ShadowDialog.getLatestDialog();
        ((DatePicker) birthday.findViewById(R.id.date_piker)).updateDate(1990, 2, 17);
        birthday.findViewById(R.id.dob_update).performClick();
        // DatePicker months are zero-based, so updateDate(1990, 2, 17) is 17 March. It is shown as
        // Mar-17-1990 and sent as 1990-03-17.
        waitFor(() -> text(listRow(account, 3), R.id.rowSubtitle).equals("Mar-17-1990"));
        assertEquals("1990-03-17", server.last("profile/updatedobgender/").body.getString("birthday"));
    }

    @Test
    public void aBirthdayEarlyInTheMonthIsSentWithATwoDigitDay() throws Exception {
        PhotoIdView account = accountList(profile()).get();
        listRow(account, 3).performClick();
        Dialog birthday = ShadowDialog.getLatestDialog();
        ((DatePicker) birthday.findViewById(R.id.date_piker)).updateDate(1990, 2, 5);
        birthday.findViewById(R.id.dob_update).performClick();
        waitForCall("profile/updatedobgender/");
        // Day 5 must be zero-padded in the sent date: 1990-03-05, not 1990-03-5.
        assertEquals("1990-03-05", server.last("profile/updatedobgender/").body.getString("birthday"));
    }

    @Test
    public void accountRowsOpenNameEmailMobileAndPasswordScreens() throws Exception {
        UserProfileActivity profile = profile();
        PhotoIdView account = accountList(profile).get();
        listRow(account, 2).performClick();
        // Row 2 (mobile) opens UserSignupFlow with action updateMobile. Row 5 opens ResetPassword
        // while a password is set.
        assertEquals("updateMobile", waitForStart(UserSignupFlow.class).getStringExtra("action"));
        listRow(account, 5).performClick();
        waitForStart(ResetPassword.class);

        // no password yet: the same row creates one
        JSONObject customer = AppPreferences.getInstance().getCustomerDataJson();
        // The change is made to the stored customer data and a fresh list is opened, so row 5 is
        // built from passwordset 0.
        customer.getJSONObject("user_profile").put("passwordset", 0);
        AppPreferences.getInstance().setCustomerData(customer.toString());
        PhotoIdView noPassword = accountList(profile).get();
        assertEquals("Create Password", text(listRow(noPassword, 5), R.id.rowTitle));
        listRow(noPassword, 5).performClick();
        assertEquals("createPass", waitForStart(ForgotPassword.class).getStringExtra("from"));
    }

    @Test
    public void nameChangeShowsInTheAccountListAndABlankNameIsRefused() throws Exception {
        ActivityController<PhotoIdView> list = accountList(profile());
        listRow(list.get(), 0).performClick();
        ProfileEmailVerification edit = start(ProfileEmailVerification.class);
        assertEquals("Asha Rao", text(edit, R.id.et_email_address));
        ((TextView) edit.findViewById(R.id.et_email_address)).setText("  ");
        edit.findViewById(R.id.bt_update_verify).performClick();
        // A name of only spaces counts as blank: the error shows and no updatename call is made.
        assertEquals(edit.getString(R.string.ERROR_NAME), text(edit, R.id.errorText));
        assertNull(server.last("profile/updatename"));

        ((TextView) edit.findViewById(R.id.et_email_address)).setText("Asha Kumari");
        edit.findViewById(R.id.bt_update_verify).performClick();
        waitForCall("profile/updatename");
        assertEquals("Asha Kumari", server.last("profile/updatename").body.getString("name"));
        // Confirming the success popup finishes the edit screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.popupOk).performClick();
        assertTrue(edit.isFinishing());
        list.pause().resume();                                   // back on the list: it reloads the profile
        waitFor(() -> text(listRow(list.get(), 0), R.id.rowSubtitle).equals("Asha Kumari"));
    }

    @Test
    public void emailOfAnotherAccountIsRefusedAndANewOneGetsAVerificationLink() throws Exception {
        PhotoIdView account = accountList(profile()).get();
        listRow(account, 1).performClick();
        ProfileEmailVerification edit = start(ProfileEmailVerification.class);
        // Row 1 opens the same edit screen, filled with the email, with its button reading Verify.
        assertEquals("asha@example.com", text(edit, R.id.et_email_address));
        assertEquals("Verify", text(edit, R.id.bt_update_verify));
        ((TextView) edit.findViewById(R.id.et_email_address)).setText("ravi@example.com");
        edit.findViewById(R.id.bt_update_verify).performClick();
        // For an email taken by another account, the error layout shows with the server's message
        // and no link is sent.
        waitFor(() -> shown(edit, R.id.phoneErrorLayout));
        assertEquals("This email is already registered with another account.", text(edit, R.id.errorText));

        ((TextView) edit.findViewById(R.id.et_email_address)).setText("asha.rao@example.com");
        edit.findViewById(R.id.bt_update_verify).performClick();
        // A free address is sent in the path of emailverify/, and the popup confirms the link.
        waitForCall("emailverify/asha.rao@example.com");
        assertEquals("We have sent a verification link to asha.rao@example.com.", message());
    }

    /** The new number may be of another country; the OTP screen survives a rotation and leaves no listener behind. */
    @Test
    public void mobileUpdateTakesAnotherCountryAndItsOtpScreenSurvivesRecreation() throws Exception {
        listRow(accountList(profile()).get(), 2).performClick();
        ActivityController<UserSignupFlow> flow = Robolectric.buildActivity(UserSignupFlow.class, waitForStart(UserSignupFlow.class)).setup();
        UserSignupFlow screen = flow.get();
        ViewGroup countries = screen.findViewById(R.id.topRegions);
        // The region list is filled asynchronously; two entries are expected.
        waitFor(() -> countries.getChildCount() == 2);
        screen.findViewById(R.id.countryCode).performClick();
        assertTrue(shown(screen, R.id.selectRegionLayout));
        countries.getChildAt(1).performClick();                                  // United Arab Emirates
        assertEquals("+971", text(screen, R.id.countryCode));
        ((TextView) screen.findViewById(R.id.mobileNumber)).setText("501234567");
        // The observer count before proceeding is the baseline the recreated flow must return to.
        int listeners = AppObservable.getInstance().countObservers();
        screen.findViewById(R.id.proceedButton).performClick();
        waitForCall("auth/genotp/");
        // The code is sent without its plus sign: +971 goes as 971.
        assertEquals("971", server.last("auth/genotp/").body.getString("country_code"));
        waitFor(() -> SignUpTest.shownFragment(flow.get()) instanceof UpdateNumberOtpFragment);

        flow.recreate();                                                         // rotated: the flow starts again at the number
        assertTrue(SignUpTest.shownFragment(flow.get()) instanceof MobileUpdateFragment);
        assertEquals(listeners, AppObservable.getInstance().countObservers());   // the OTP screens heard no more
    }

    /** The eye shows the current password at the first tap; a failed check frees the screen; the new password's eye too. */
    @Test
    public void passwordEyesShowTheTextAndAFailedCheckClosesTheSpinner() throws Exception {
        listRow(accountList(profile()).get(), 5).performClick();
        SignInTest.imei(RuntimeEnvironment.getApplication());                    // the device's IMEI: the password's key
        ResetPassword reset = SignInTest.imei(start(ResetPassword.class));
        TextView current = reset.findViewById(R.id.password);
        reset.findViewById(R.id.showPass).performClick();
        // A null transformation method means the text is shown in clear after one tap.
        assertNull(current.getTransformationMethod());
        current.setText("Asha@123");
        server.state.put("down:profile/updatepassword/", true);
        // While the down: key is in state this route answers 500; otherwise it returns null and
        // the normal answer is used.
        server.route("profile/updatepassword/", call -> server.state.containsKey("down:" + call.path) ? (Object) 500 : null);
        reset.findViewById(R.id.passwordNext).performClick();
        waitForCall("profile/updatepassword/");
        // After the failure the spinner dialog must no longer be showing, leaving the screen
        // usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.state.remove("down:profile/updatepassword/");
        AppPreferences.getInstance().setCustomerToken("ct-9876543210");          // the session of the stand-in's account with this password
        reset.findViewById(R.id.passwordNext).performClick();
        // The new-password field exists only once the check has passed; the same showPass id then
        // toggles it.
        waitFor(() -> reset.findViewById(R.id.newPassword) != null);
        reset.findViewById(R.id.showPass).performClick();
        assertNull(((TextView) reset.findViewById(R.id.newPassword)).getTransformationMethod());
    }

    @Test
    public void identityCardFormIsUploadedWithItsPhotoAndListedAsAwaiting() throws Exception {
        // the form as the server may send it, with an optional box before its button: left unticked, it goes up as "false"
        server.state.put("uid:consent", true);
        // Returns null (the normal answer) unless the consent hook is set and the request is a
        // JSON uid form request other than its submit.
        server.route("profile/forms/", call -> {
            if (!server.state.containsKey("uid:consent") || call.body == null || !call.body.optString("name").equals("uid")
                    || call.body.optString("form_action").equals("submit")) return null;
            JSONObject answer = server.answer("FORM uid");
            JSONArray fields = answer.getJSONObject("form").getJSONArray("fields");
            // The last field is the button. The checkbox replaces it in that slot and the button
            // is appended again, so [..., submit] becomes [..., consent, submit].
            JSONObject button = fields.getJSONObject(fields.length() - 1);
            fields.put(fields.length() - 1, new JSONObject().put("name", "consent").put("type", "checkbox").put("label", "Keep me informed")
                    .put("validation", new JSONObject().put("isMandatory", 0)).put("err_message", ""));
            return answer.put("form", answer.getJSONObject("form").put("fields", fields.put(button)));
        });
        UserProfileActivity profile = profile();
        profileRow(profile, 1).performClick();
        PhotoIdView documents = start(PhotoIdView.class);
        listRow(documents, 0).performClick();
        PhotoIdForm form = start(PhotoIdForm.class);
        assertEquals("Identity card", text(form.findViewById(R.id.photoIdForm), R.id.PageHeaderTitle));

        // a mandatory field left empty: its message, nothing sent
        field(form, "submit").performClick();
        // message() reads the latest popup's text: the mandatory card number was empty, so only
        // its message shows.
        assertEquals("Please enter your card number.", message());
        ((TextView) field(form, "no")).setText("AB123456");
        choose(form, "id_type");
        // choose takes the first dropdown entry, here Aadhaar.
        assertEquals("Aadhaar", ((TextView) field(form, "id_type")).getText().toString());
        field(form, "front").findViewById(R.id.photoviewFront).performClick();
        assertTrue(shown(form, R.id.selectPictureDialog));
        form.findViewById(R.id.galleryButton).performClick();
        pickPicture(form);
        // After the pick the shared ObservableState holds exactly one chunk.
        assertEquals(1, ObservableState.getInstance().getChunks().size());
        server.state.put("uid:refuse", true);                                // the first upload fails on the server
        // Only a body-less (multipart) call removes the refuse flag and gets 500. So just the
        // first upload fails, and JSON form requests pass through.
        server.route("profile/forms/", call -> call.body == null && server.state.remove("uid:refuse") != null ? 500 : null);
        field(form, "submit").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popupMessageText) != null);
        assertEquals("HTTP 500 Something is getting wrong", message());
        // The flag is gone, so the second submit goes through.
        field(form, "submit").performClick();

        // A one-element array lets the lambda store the call it finds.
        GameServer.Call[] upload = new GameServer.Call[1];
        waitFor(() -> {
            for (GameServer.Call call : server.calls()) if (call.path.equals("profile/forms/") && call.body == null) upload[0] = call;
            return upload[0] != null;
        });
        // The upload is read as UTF-8 here, since only its text parts are checked.
        String body = new String(upload[0].raw, "UTF-8");
        assertTrue(body.contains("name=\"form_action\"\r\n\r\nimage_submit\r\n"));
        assertTrue(body.contains("name=\"name\"\r\n\r\nuid\r\n"));
        assertTrue(body.contains("name=\"value\"\r\n\r\n{\"no\":\"AB123456\",\"id_type\":\"Aadhaar\",\"consent\":\"false\"}\r\n"));
        assertTrue(body.contains("filename=\"image_0\""));
        // String.valueOf turns a null message into "null", so the comparison works before any web
        // popup appears.
        waitFor(() -> String.valueOf(webMessage()).equals("<p>Thanks! Your identity card is under review.</p>"));
        // the list heard of it and shows the card, masked, awaiting verification
        waitFor(() -> text(listRow(documents, 0), R.id.rowSubtitle).equals("****3456"));
    }

    @Test
    public void documentAwaitingReviewOpensFilledWithTheReviewSheetAndItsTicketLink() throws Exception {
        // With saved values the row shows the number masked to its last four digits: 123456789012
        // reads ********9012.
        server.state.put("form:bank_account", new JSONObject().put("no", "123456789012").put("ifsc", "SBIN0001234")
                .put("bank_name", "HDFC Bank"));
        UserProfileActivity profile = profile();
        assertEquals("********9012", text(profileRow(profile, 2), R.id.rowSubtitle));
        profileRow(profile, 2).performClick();                  // awaiting: asks for the form under list_view_values
        PhotoIdForm form = start(PhotoIdForm.class);
        // A saved account asks for the form with action bank_account instead of bank_account_ifsc.
        assertEquals("bank_account", formRequest("bank_account").getString("form_action"));
        // The form opens prefilled with the saved values, such as the bank name.
        assertEquals("HDFC Bank", ((TextView) field(form, "bank_name")).getText().toString());
        TextView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        Spanned message = (Spanned) sheet.getText();
        ClickableSpan[] link = message.getSpans(0, message.length(), ClickableSpan.class);
        // The link span runs from its start to the end of the sheet's text.
        assertEquals("Raise a support ticket", message.subSequence(message.getSpanStart(link[0]), message.length()).toString());
        link[0].onClick(sheet);
        // The support screen opens with Profile as its subject.
        assertEquals("Profile", waitForStart(ContactZendeskActivity.class).getStringExtra("zendesk_subject"));
    }

    @Test
    public void documentsAskedBeforeAWithdrawalOpenTheBankFormWhichIsSentAsJson() throws Exception {
        // The rewards.unverified hook makes the withdrawal screen list the documents it still
        // needs.
        server.state.put("rewards.unverified", true);
        CashWinningWithdrawAmount withdraw = Robolectric.buildActivity(CashWinningWithdrawAmount.class).setup().get();
        // The container may not exist yet and is filled later, so both conditions are awaited.
        waitFor(() -> withdraw.findViewById(R.id.requiredDocContainer) != null
                && ((LinearLayout) withdraw.findViewById(R.id.requiredDocContainer)).getChildCount() > 0);
        ((LinearLayout) withdraw.findViewById(R.id.requiredDocContainer)).getChildAt(0).performClick();
        PhotoIdForm form = start(PhotoIdForm.class);
        assertEquals("bank_account", formRequest("bank_account").getString("form_action"));
        // No OTP is asked for on the way to the form.
        assertNull(server.last("auth/genotp/"));

        ((TextView) field(form, "no")).setText("123456789012");
        ((TextView) field(form, "ifsc")).setText("SBIN001");
        choose(form, "bank_name");
        field(form, "submit").performClick();                  // IFSC too short
        assertEquals("Please enter the 11-character IFSC code.", message());
        ((TextView) field(form, "ifsc")).setText("SBIN0001234");
        field(form, "submit").performClick();
        // Waits until the latest bank_account request is the submit. Its value goes as a JSON
        // object, not as a multipart part.
        waitFor(() -> formRequest("bank_account").optString("form_action").equals("submit"));
        JSONObject value = formRequest("bank_account").getJSONObject("value");
        assertEquals("123456789012", value.getString("no"));
        assertEquals("SBIN0001234", value.getString("ifsc"));
        // The bank name sent is the first dropdown entry's, State Bank of India.
        assertEquals("State Bank of India", value.getString("bank_name"));
        waitFor(() -> String.valueOf(webMessage()).equals("<p>Thanks! Your bank account is under review.</p>"));
        // Confirming the success popup finishes the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.popupOk).performClick();
        assertTrue(form.isFinishing());
    }
}
