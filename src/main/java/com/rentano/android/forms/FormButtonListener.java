/*
 * Validates and submits a form whose fields are described by a JSON array, reading each field's
 * current value from a view inside the container tagged with the field's name. On click,
 * image_submit validates and then uploads the captured images together with the field values as
 * one multipart POST. Every other action, submit and image_upload included, validates and then
 * posts the collected values as a JSON body through collectAndSubmit and submitForm. image_upload
 * first also checks the shared image-capture state held by ObservableState, which getFileParts
 * later reads. Success shows an HTML popup that finishes the activity or opens PhotoIdForm, and
 * failures show an error dialog.
 */
package com.rentano.android.forms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.activities.PhotoIdForm;
import com.rentano.android.coustomcomponents.CheckBox_Walshem_Regular;
import com.rentano.android.events.AppEvents;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.MultipartRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.ObservableState;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context is cast to Activity for progress dialogs, message dialogs, finishing and analytics,
 * so the listener must be built with an Activity context.
 */
public class FormButtonListener implements View.OnClickListener {
    Context context;
    /**
     * Each entry is read for type, name and err_message, and for most types also a validation
     * object with isMandatory, minlen and type; the name doubles as the view tag and the key in
     * the submitted values.
     */
    JSONArray fieldsArray;
    LinearLayout container;
    String htmlContent;
    /**
     * Compared exactly in onClick, but without regard to case against submit in submitForm's
     * success branch; it is also the key looked up in the server's user_values.
     */
    String formAction;
    String formName;
    /**
     * Recreated at the start of each collectAndSubmit call, so values from an earlier click never
     * carry over.
     */
    JSONObject collectedValues;

    /**
     * Only stores its arguments; nothing is validated or looked up until a click.
     */
    public FormButtonListener(String formAction, Context context, JSONArray fieldsArray, LinearLayout container, String formName, String htmlContent) {
        this.context = context;
        this.formAction = formAction;
        this.fieldsArray = fieldsArray;
        this.container = container;
        this.formName = formName;
        this.htmlContent = htmlContent;
    }

    /**
     * Builds a title-less dialog with a transparent window background and renders htmlContent in
     * its WebView; OK dismisses the dialog and finishes the hosting activity.
     */
    public void showMessagePopup() {

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.popup_webview_messagelayout, null);
        final Dialog dialogBuilder = new Dialog(context);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBuilder.setContentView(promptView);
        dialogBuilder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textOk = (TextView) dialogBuilder.findViewById(R.id.popupOk);
        TextView message = (TextView) dialogBuilder.findViewById(R.id.tv_message);
        WebView messageViewHtml = (WebView) dialogBuilder.findViewById(R.id.webViewMessage);


        // loadData treats the text as URL data, so % is escaped before # to keep the %23 just
        // produced from being escaped again; "50% #1" becomes "50%25 %231".
        messageViewHtml.loadData(htmlContent.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                ((Activity) (context)).finish();
            }
        });

        // Consuming the Back key-up stops Back from cancelling the dialog, even though it is
        // cancelable, and outside touches are ignored, so the user leaves through OK.
        dialogBuilder.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {

                    Log.e("dialog true", "************************");
                    return true;
                } else {
                    Log.e("dialog false", "************************");
                    return false;
                }
            }
        });
        dialogBuilder.setCancelable(true);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();

    }

    /**
     * Builds one event name from the upper-cased form name, e.g. "pan" gives
     * "PAN_Verification_Started", and sends it to four analytics trackers in turn.
     */
    public void trackVerificationStart(String formName) {
        try {
            String postFix = "_Verification_Started";
            // The surrounding catch swallows any failure, which also skips the trackers after the
            // one that threw.
            CleverTapAPI.getDefaultInstance(context).event.push(formName.toUpperCase() + postFix);
            AppEventsLogger.newLogger(context).logEvent(formName.toUpperCase() + postFix);

            FirebaseAnalytics.getInstance(context).logEvent(formName.toUpperCase() + postFix, null);
            AnalyticsTracker.getInstance((Activity) context, ApiUrls.organicLabel).trackEvent(formName.toUpperCase()+postFix, ApiUrls.hostEventsUrl );


        } catch (Exception e) {
        }

    }


    /**
     * Sends a multipart POST to the profile forms URL carrying the field values and every captured
     * image chunk; the progress dialog shown here is dismissed in both callbacks.
     */
    public void uploadImages(final JSONArray fieldValues) {

        Log.e("Image from","**************"+fieldValues.toString());


        DialogHelper.getInstance().showProgressDialog("Please wait....", (Activity) context);
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, ApiUrls.profileFormsUrl, new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {
                // The body is decoded with the platform default charset before being parsed as
                // JSON.
                String resultResponse = new String(response.data);
                DialogHelper.getInstance().dismissProgressDialog();
                try {
                    JSONObject result = new JSONObject(resultResponse);
                    // A body missing status or message throws into the catch below, so no dialog
                    // appears, though the progress dialog is already gone.
                    String status = result.getString("status");
                    String message = result.getString("message");

                    // Status "1" shows the form's popup. Any other status shows the server's
                    // message, as submitForm does.
                    if (status.equals("1")) {
                        showMessagePopup();
                        // Observers are notified and the start event tracked only on status "1",
                        // after the popup is shown.
                        AppEvents.getInstance().notifyChanged();
                        trackVerificationStart(formName);
                    } else {
                        Log.i("Unexpected", message);
                        DialogHelper.getInstance().showContextMessageDialog(message, context, "Error", 2);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();


                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP response arrived, so only the error class
                // can say what went wrong.
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";
                DialogHelper.getInstance().dismissProgressDialog();
                if (networkResponse == null) {
                    // The class comparison is exact, so subclasses of these errors keep "Unknown
                    // error".
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Status codes other than these four, or a body lacking status or message,
                        // leave errorMessage unchanged.
                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";


                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = message + " Please login again";


                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message + " Check your inputs";


                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message + " Something is getting wrong";


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMessage);
                // Reached for every failure path, so the user always gets one error dialog with
                // the computed text.
                DialogHelper.getInstance().showMessageDialog(errorMessage, (Activity) context, context.getString(R.string.POPUP_ERROR), 2);
                error.printStackTrace();
            }
        }) {


            /*
             * Form values are sent as one JSON string together with
             * the form name and the form action
             * */
            @Override
            protected Map<String, String> getParams() {
                // Only text, textarea, select and checkbox fields are gathered, so label and other
                // types are not sent here; the values are packed into one JSON string under
                // "value", unlike collectAndSubmit, which nests an object.
                Map<String, String> params = new HashMap<String, String>();

                ArrayList<FormFieldValue> values = collectFieldValues(fieldValues, container);
                JSONObject json = new JSONObject();
                for (int i = 0; i < values.size(); i++) {
                    FormFieldValue fieldValue = values.get(i);
                    try {
                        // If two fields share a name, the later value replaces the earlier one.
                        json.put(fieldValue.getName(), fieldValue.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                params.put("value", json.toString());
                params.put("name", formName);
                params.put("form_action", formAction);

                return params;
            }

            /*
             * Each captured image is sent as image_<index>
             * */
            @Override
            protected Map<String, ArrayList<MultipartRequest.MultipartPart>> getFileParts() {
                // All images go in one list under the key "file", named image_0, image_1 and so on
                // in chunk order.
                Map<String, ArrayList<MultipartRequest.MultipartPart>> params = new HashMap<String, ArrayList<MultipartRequest.MultipartPart>>();
                try {

                    ArrayList<MultipartRequest.MultipartPart> partList = new ArrayList<>();

                    for (int i = 0; i < ObservableState.getInstance().getChunks().size(); i++) {
                        // Each chunk must be a byte array; any other element throws, the catch
                        // skips the put, and the request carries no images.
                        partList.add(new MultipartRequest.MultipartPart("image_" + i, (byte[]) ObservableState.getInstance().getChunks().get(i), "image/jpeg"));
                    }
                    params.put("file", partList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        // A 20-second timeout with zero retries and a backoff multiplier of 1.0 means one attempt
        // only.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0F));

        VolleySingleton.getInstance(context).addToRequestQueue(multipartRequest);
    }

    /**
     * Posts the prepared JSON body to the profile forms URL; the reply's status decides between
     * the popup, opening PhotoIdForm and an error dialog.
     */
    public void submitForm(JSONObject paramsObject) {
        try {
            Log.e("submit ","*******************************");
            DialogHelper.getInstance().showProgressDialog("Please Wait", (Activity) context);
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.profileFormsUrl, paramsObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        // getInt throws if status is missing or not numeric; the catch below then
                        // only logs, leaving the user with no message.
                        int status = response.getInt("status");
                        if (status == 1) {
                            // Only a submit action ends the flow here; any other action with
                            // status 1 moves on to PhotoIdForm.
                            if (formAction.toLowerCase().equals("submit")) {

                                DialogHelper.getInstance().dismissProgressDialog();
                                AppEvents.getInstance().notifyChanged();
                                trackVerificationStart(formName);
                                showMessagePopup();

                                // Set after the popup is shown, so PhotoIdForm can react on its
                                // next resume.
                                PhotoIdForm.finishOnResume = true;
                            } else {
                                String data;
                                // isNull is also true when the key is absent, so a missing action
                                // entry sends an empty string rather than throwing; user_values
                                // itself must be present.
                                if (response.getJSONObject("user_values").isNull(formAction)) {
                                    data = "";
                                } else {
                                    data = response.getJSONObject("user_values").getString(formAction);
                                }
                                Intent intent = new Intent(context, PhotoIdForm.class);
                                intent.putExtra("response", response.toString());
                                intent.putExtra("userValues", data);
                                context.startActivity(intent);
                            }

                        } else if (response.getInt("status") == 99) {
                            // Status 99 opens PhotoIdForm whatever the action, with the same
                            // extras as the non-submit branch of status 1.
                            String data;
                            if (response.getJSONObject("user_values").isNull(formAction)) {
                                data = "";
                            } else {
                                data = response.getJSONObject("user_values").getString(formAction);
                            }
                            Intent intent = new Intent(context, PhotoIdForm.class);
                            intent.putExtra("response", response.toString());
                            intent.putExtra("userValues", data);
                            context.startActivity(intent);

                        } else {
                            // Any other status shows the server's message as an error.
                            DialogHelper.getInstance().showContextMessageDialog(response.getString("message"), context, "Error", 2);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    // The dialog shows the Volley error's own message, without the status-based
                    // text that uploadImages builds.
                    DialogHelper.getInstance().showMessageDialog(error.getMessage(), (Activity) context, context.getString(R.string.POPUP_ERROR), 2);
                }
            });
            VolleySingleton.getInstance(context).addToRequestQueue(apiJsonRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {


        // image_upload falls through to the final branch below, so it is also validated and
        // submitted after this check.
        if (formAction.equals("image_upload")) {
            // Capture is re-enabled only while fewer than two chunks are held; with 0 or 1 chunk
            // it is enabled, and with 2 the limit message is shown instead.
            if (ObservableState.getInstance().getChunks().size() < 2) {
                ObservableState.getInstance().setEnabled(true);
            } else {
                DialogHelper.getInstance().showMessageDialog(context.getResources().getString(R.string.MAX_PHOTO_ERROR), (Activity) context, context.getResources().getString(R.string.POPUP_ERROR), 2);
            }

        }

        // validateForm returns true when a field fails, so submission runs only on false.
        if (formAction.equals("submit")) {
            if (!validateForm(fieldsArray, container))
                collectAndSubmit(fieldsArray, container);
        } else if (formAction.equals("image_submit")) {
            if (!validateForm(fieldsArray, container))
                uploadImages(fieldsArray);
        } else {
            if (!validateForm(fieldsArray, container))
                collectAndSubmit(fieldsArray, container);
        }
    }

    /**
     * Walks the fields in array order and stops at the first failure, showing that field's message
     * and returning true, so the user sees one error at a time; false means every check passed.
     */
    public boolean validateForm(JSONArray fieldsArray, LinearLayout container) {
        Log.e("Form data","********************"+fieldsArray);

        // set once a field has failed; the form stays invalid even if its message can't be shown
        boolean invalid = false;
        try {
            for (int i = 0; i < fieldsArray.length(); i++) {
                JSONObject fieldValues = fieldsArray.getJSONObject(i);
                // Text fields are checked only when mandatory: first for emptiness, then for
                // length against minlen, then against the email pattern when the validation type
                // is email.
                if (fieldValues.getString("type").equals("text")) {
                    if (fieldValues.getJSONObject("validation").getInt("isMandatory") == 1) {
                        EditText tempField = (EditText) container.findViewWithTag(fieldValues.getString("name"));
                        if (tempField.getText().toString().equals("")) {
                            invalid = true;
                            DialogHelper.getInstance().showContextMessageDialog(fieldValues.getString("err_message"), context, context.getResources().getString(R.string.ERROR), 2);
                            return true;
                        } else if (tempField.getText().toString().length() < fieldValues.getJSONObject("validation").getInt("minlen")) {
                            boolean showPopup = false;
                            if (fieldValues.getString("name").equals("no")) {
                                showPopup = true;
                            }
                            invalid = true;
                            if (showPopup)
                                DialogHelper.getInstance().showContextMessageDialog(fieldValues.getString("err_message"), context, context.getResources().getString(R.string.ERROR), 2);
                            else
                                DialogHelper.getInstance().showContextMessageDialog(fieldValues.getString("err_message"), context, context.getResources().getString(R.string.ERROR), 2);
                            return true;
                        } else {
                            if (fieldValues.has("validation") && !fieldValues.isNull("validation")) {
                                if (fieldValues.getJSONObject("validation").getString("type").equals("email")) {

                                    // The email check trims the text first, so surrounding spaces
                                    // do not fail it.
                                    if (!Patterns.EMAIL_ADDRESS.matcher(tempField.getText().toString().trim()).matches()) {
                                        invalid = true;
                                        DialogHelper.getInstance().showContextMessageDialog(context.getResources().getString(R.string.ERROR_MAIL), context, context.getResources().getString(R.string.ERROR), 2);
                                        return true;
                                    }
                                }
                            }
                        }

                    }
                }


                // Label fields have no isMandatory check; an empty label field always fails.
                if (fieldValues.getString("type").equals("label")) {

                    EditText tempField = (EditText) container.findViewWithTag(fieldValues.getString("name"));
                    if (tempField.getText().toString().equals("")) {
                        invalid = true;
                        DialogHelper.getInstance().showContextMessageDialog(fieldValues.getString("err_message"), context, context.getResources().getString(R.string.ERROR), 2);
                        return true;
                    }
                }
                // A mandatory image passes only when the preview view holds a BitmapDrawable with
                // a bitmap; another drawable type throws a ClassCastException into the catch.
                if (fieldValues.getString("type").equals("image")) {
                    if (fieldValues.getJSONObject("validation").getInt("isMandatory") == 1) {

                        View tempLayout = container.findViewWithTag(fieldValues.getString("name"));
                        ImageView preview = (ImageView) tempLayout.findViewById(R.id.photoviewFront);
                        if (preview.getDrawable() == null) {
                            invalid = true;
                            DialogHelper.getInstance().showContextMessageDialog(fieldValues.getString("err_message"), context, context.getResources().getString(R.string.ERROR), 2);
                            return true;
                        } else if (((BitmapDrawable) preview.getDrawable()).getBitmap() == null) {
                            invalid = true;
                            DialogHelper.getInstance().showContextMessageDialog(fieldValues.getString("err_message"), context, context.getResources().getString(R.string.ERROR), 2);
                            return true;
                        }
                    }
                }

                // A select still showing the placeholder text, compared case-insensitively, counts
                // as no choice.
                if (fieldValues.getString("type").equals("select")) {
                    if (fieldValues.getJSONObject("validation").getInt("isMandatory") == 1) {
                        TextView spinner = (TextView) container.findViewWithTag(fieldValues.getString("name"));
                        if (spinner.getText().toString().toLowerCase().equals("choose any one")) {

                            invalid = true;
                            DialogHelper.getInstance().showContextMessageDialog(fieldValues.getString("err_message"), context, context.getResources().getString(R.string.ERROR), 2);
                            return true;
                        }
                    }
                }


                // The type match here ignores case, so "Checkbox" is checked too; an unchecked
                // mandatory box fails.
                if (fieldValues.getString("type").toLowerCase().equals("checkbox")) {
                    CheckBox_Walshem_Regular checkBox = (CheckBox_Walshem_Regular) container.findViewWithTag(fieldValues.getString("name"));
                    if (fieldValues.getJSONObject("validation").getInt("isMandatory") == 1) {
                        if (!checkBox.isChecked()) {
                            DialogHelper.getInstance().showContextMessageDialog(fieldValues.getString("err_message"), context, context.getResources().getString(R.string.ERROR), 2);

                            return true;
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // The flag is true only if a failure had already been recorded when the exception hit,
            // such as a dialog that could not be shown; an exception before any failure, like a
            // missing validation object, returns false.
            return invalid;
        }
        // Reached only when every field passed its checks.
        return false;
    }

    /**
     * Reads the tagged views of text, label, textarea, labeltextarea, select and checkbox fields
     * into one JSON object, wraps it with the form name and action, and hands it to submitForm.
     */
    public void collectAndSubmit(JSONArray fieldsArray, LinearLayout container) {

        try {

            collectedValues = new JSONObject();
            for (int i = 0; i < fieldsArray.length(); i++) {
                JSONObject fieldValues = fieldsArray.getJSONObject(i);
                if (fieldValues.getString("type").equals("text")) {

                    EditText tempEdit = (EditText) container.findViewWithTag(fieldValues.getString("name"));
                    // Values are sent as displayed, untrimmed, and a later field with the same
                    // name overwrites an earlier one.
                    collectedValues.put(fieldValues.getString("name"), tempEdit.getText().toString());


                }
                if (fieldValues.getString("type").equals("label")) {

                    EditText tempEdit = (EditText) container.findViewWithTag(fieldValues.getString("name"));
                    collectedValues.put(fieldValues.getString("name"), tempEdit.getText().toString());


                }
                if (fieldValues.getString("type").equals("textarea")) {

                    EditText tempEdit = (EditText) container.findViewWithTag(fieldValues.getString("name"));
                    collectedValues.put(fieldValues.getString("name"), tempEdit.getText().toString());
                }
                if (fieldValues.getString("type").equals("labeltextarea")) {

                    EditText tempEdit = (EditText) container.findViewWithTag(fieldValues.getString("name"));
                    collectedValues.put(fieldValues.getString("name"), tempEdit.getText().toString());
                }

                if (fieldValues.getString("type").equals("select")) {

                    TextView spinner = (TextView) container.findViewWithTag(fieldValues.getString("name"));
                    collectedValues.put(fieldValues.getString("name"), spinner.getText().toString());
                }
                if (fieldValues.getString("type").equals("checkbox")) {
                    CheckBox checkBox = (CheckBox) container.findViewWithTag(fieldValues.getString("name"));
                    FormFieldValue formFieldValue = new FormFieldValue();
                    // Checkbox state is sent as the string "true" or "false", not as a JSON
                    // boolean.
                    collectedValues.put(fieldValues.getString("name"), String.valueOf(checkBox.isChecked()));
                }

            }

            // Any exception while collecting, such as a missing view or an unexpected view class,
            // lands in the catch below, so nothing is submitted and no message is shown.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", collectedValues);
            jsonObject.put("name", formName);
            jsonObject.put("form_action", formAction);
            submitForm(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds name/value pairs for text, textarea, select and checkbox fields in array order; an
     * exception stops the walk and returns the pairs gathered so far, possibly none.
     */
    public ArrayList<FormFieldValue> collectFieldValues(JSONArray fieldsArray, LinearLayout container) {
        ArrayList<FormFieldValue> formFields = new ArrayList<>();
        try {
            for (int i = 0; i < fieldsArray.length(); i++) {
                JSONObject fieldValues = fieldsArray.getJSONObject(i);
                // Label and labeltextarea fields are not collected here.
                if (fieldValues.getString("type").equals("text") || fieldValues.getString("type").equals("textarea")) {
                    EditText tempEdit = (EditText) container.findViewWithTag(fieldValues.getString("name"));
                    FormFieldValue formFieldValue = new FormFieldValue();
                    formFieldValue.setName(fieldValues.getString("name"));
                    formFieldValue.setValue(tempEdit.getText().toString());
                    formFields.add(formFieldValue);

                }
                if (fieldValues.getString("type").equals("select")) {

                    TextView spinner = (TextView) container.findViewWithTag(fieldValues.getString("name"));
                    FormFieldValue formFieldValue = new FormFieldValue();
                    formFieldValue.setName(fieldValues.getString("name"));
                    formFieldValue.setValue(spinner.getText().toString());
                    formFields.add(formFieldValue);

                }
                if (fieldValues.getString("type").equals("checkbox")) {
                    CheckBox checkBox = (CheckBox) container.findViewWithTag(fieldValues.getString("name"));

                    FormFieldValue formFieldValue = new FormFieldValue();
                    formFieldValue.setName(fieldValues.getString("name"));
                    // Like collectAndSubmit, the checkbox state becomes the string "true" or
                    // "false".
                    formFieldValue.setValue(String.valueOf(checkBox.isChecked()));
                    formFields.add(formFieldValue);

                }
            }

        } catch (Exception e) {
        }
        return formFields;
    }

    /**
     * Mutable name/value pair used to carry one field's current value from collectFieldValues into
     * the multipart parameters.
     */
    class FormFieldValue {
        String name;
        String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

}
