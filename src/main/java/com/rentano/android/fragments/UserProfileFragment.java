/*
 * Shows the signed-in user's profile screen: a list of verification rows built from a server form,
 * a completion bar, a warning banner, and a round profile photo that can be replaced. On each
 * resume it clears the collected row statuses, draws the cached photo and name, then posts a
 * "profile_view" request whose reply drives renderForm, updateProgressBar and the banner choice.
 * Replacing the photo goes through showImagePickerDialog, the permission or activity result
 * callbacks, the in-layout CropImageView, handleCropResult and finally uploadImage as a multipart
 * POST. Row taps lead to openForm, submitField or openDetailView, which post to the same forms
 * endpoint or open another activity with the JSON reply.
 */
package com.rentano.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.activities.PhotoIdForm;
import com.rentano.android.activities.PhotoIdView;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.MultipartRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.FadeAnimationHelper;
import com.rentano.android.utils.ImageUtils;
import com.rentano.android.utils.NetworkImageLoader;
import com.rentano.android.utils.ObservableState;
import com.rentano.android.utils.RoundedImage;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the embedded CropImageView's listener so that a finished async crop comes back
 * through onCropImageComplete; the view fields below are all assigned in bindViews and are only
 * usable after onCreateView.
 */
public class UserProfileFragment extends Fragment implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener  {
    LinearLayout profileContainer,profileView,warningError;
    RelativeLayout profileHeader;
    TextView userName,profileFooter;
    TextView doneButton,cancelButton,profileCompletePercent,scoreBar,warningText;
    ImageView rotationButton;
    RoundedImage userImage;
    View rootView;
    /**
     * Request codes for startActivityForResult; onActivityResult tells gallery (123) and camera
     * (2) replies apart by these, while permission requests use 10 for the gallery and 20 for the
     * camera.
     */
    int pickImageRequestCode = 123, captureImageRequestCode = 2;
    /**
     * Rebuilt on every picker choice and pushed to cropImageView through applyCropOptions.
     */
    CropOptions cropOptions;
    RelativeLayout cropLayout;
    CropImageView cropImageView;
    ScrollView scrollLayout;
    ImageView toolTip;
    TextView verificationText;
    /**
     * Cached in onCreateView and used for toasts and permission checks inside callbacks.
     */
    Activity activity;
    /**
     * Builds a file Uri in the app's external cache directory for the camera to write its capture
     * to; the name is fixed, so each capture replaces the previous file. Returns null when
     * getExternalCacheDir gives null, for example when shared storage is unavailable.
     */
    public static Uri getCacheImageUri(Context context) {
        File outputDir = context.getExternalCacheDir(); // context being the Activity pointer
        return outputDir != null ? Uri.fromFile(new File(outputDir.getPath(), "pickImageResult.jpeg")) : null;
    }
    /**
     * Verification status of every rendered row, in render order; renderForm appends to it,
     * onResume replaces it with an empty list, and fetchProfile reads it to pick the banner.
     */
    ArrayList<Integer> statuses = new ArrayList<>();
    FrameLayout profileComplete;
    /**
     * Entered from onCropImageComplete and from onActivityResult for code 203; nothing happens
     * when the crop reports an error. For an oval crop shape the bitmap is turned into an oval
     * copy first. The PNG bytes of the result are added to the shared ObservableState chunk list,
     * and only while that list is non-empty is the bitmap shown in userImage and uploaded; the
     * upload reads its bytes back from userImage, so the image must be set before uploadImage is
     * called.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            Bitmap bm = null;
            if(cropImageView.getCropShape() == CropImageView.CropShape.OVAL){
                bm = CropImage.toOvalBitmap(result.getBitmap());
            }else{
                bm = result.getBitmap();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            ObservableState.getInstance().addChunk(bitmapToPngBytes(bm));
            bm.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
            if(ObservableState.getInstance().getChunks().size() != 0){
                userImage.setImageBitmap(bm);
                userImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                uploadImage();
            }


        }
    }
    /**
     * Posts the current profile picture to the profile picture endpoint behind a progress dialog.
     * The request body is built lazily in getFileParts from whatever drawable userImage shows at
     * send time. A reply with status "1" refreshes the stored profile and reloads the server copy
     * of the image into userImage; other statuses and all errors are only logged, so the user sees
     * nothing beyond the dialog closing.
     */
    private void uploadImage(){
        DialogHelper.getInstance().showProgressDialog("Updating Image...",getActivity());
        // 1 is the POST request method
        MultipartRequest multipartRequest = new MultipartRequest(1, ApiUrls.profilePicUrl,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Volley hands over the raw body bytes; they are decoded with the platform
                        // default charset before JSON parsing.
                        String resultFullResponse = new String(response.data);
                        Log.e("Upload Response", "**************"+resultFullResponse.toString());
                        DialogHelper.getInstance().dismissProgressDialog();
                        JSONObject jResultResponse;
                        try {
                            jResultResponse = new JSONObject(resultFullResponse);

                            // getString throws when "status" or "message" is absent, which skips
                            // the success branch and lands in the JSONException catch.
                            String status = jResultResponse.getString("status");
                            String message = jResultResponse.getString("message");
                            if (status.equals("1")) {
                                RentanoUtils.fetchUserProfile(getActivity());
                                // A Handler made with no arguments runs on the creating thread's
                                // looper, and Volley delivers responses on the main thread, so
                                // these view updates happen on the UI thread; NetworkImageLoader
                                // passes the decoded bitmap in message.obj.
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message message) {
                                        Bitmap bitmap = null;

                                        try {
                                            DialogHelper.getInstance().dismissProgressDialog();
                                            bitmap = (Bitmap) message.obj;
                                            userImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                                            userImage.setImageBitmap(bitmap);
                                            RentanoUtils.fetchUserProfile(getActivity());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                NetworkImageLoader networkImageLoader = new NetworkImageLoader();
                                // The reply's profile_image is a path relative to ApiUrls.baseUrl;
                                // the image is requested at 100 by 100, the same arguments
                                // loadProfileImage uses.
                                networkImageLoader.load(ApiUrls.baseUrl + jResultResponse.getString("profile_image"), "", handler, 1, getActivity(), 100.0, 100.0, false);


                                Log.i("Messsage", message);
                            } else {
                                Log.i("Unexpected", message);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogHelper.getInstance().dismissProgressDialog();
                        // This default text stays when the failure has no network response and is
                        // neither a timeout nor a connection failure, or when the status code is
                        // not one of the four mapped below.
                        String errorResponse = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            // Exact class comparison, so subclasses of these error types fall
                            // through to the default text.
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorResponse = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorResponse = "Failed to connect server";
                            }
                        } else {
                            String result = new String(networkResponse.data);
                            // An error body that is not JSON with both status and message leaves
                            // errorResponse at its default, because the status-code mapping sits
                            // inside this try.
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (networkResponse.statusCode == 404) {
                                    errorResponse = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    errorResponse = message + " Please login again";
                                } else if (networkResponse.statusCode == 400) {
                                    errorResponse = message + " Check your inputs";
                                } else if (networkResponse.statusCode == 500) {
                                    errorResponse = message + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", errorResponse);
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, ArrayList<MultipartRequest.MultipartPart>> getFileParts() {
                Map<String, ArrayList<MultipartRequest.MultipartPart>> params = new HashMap<>();
                ArrayList<MultipartPart> parts = new ArrayList<MultipartPart>();
                parts.add(new MultipartPart(
                        "image_" + 0,
                        ImageUtils.getFileDataFromDrawable(getActivity(), userImage.getDrawable()),
                        "image/jpeg"));
                params.put("file", parts);
                return params;
            }
        };
        // 20 second timeout, zero retries and backoff multiplier 1.0, so a slow upload fails once
        // instead of being sent twice.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(multipartRequest);
    }

    // Replaces the first revealCount characters with '*'
    public String maskString(String input, int revealCount){
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<input.length();i++){
            if(i<revealCount){
                builder.append("*");
            }else{
                builder.append(input.charAt(i));
            }
        }
        return builder.toString();
    }
    /**
     * Must run after rootView is inflated. Besides looking up views it registers this fragment as
     * the crop view's listener and wires the photo tap and the crop Done, Cancel and rotate
     * buttons.
     */
    public void bindViews(){
        profileContainer = (LinearLayout)rootView.findViewById(R.id.profileContainer);
        userImage = (RoundedImage)rootView.findViewById(R.id.userImage);
        profileHeader = (RelativeLayout)rootView.findViewById(R.id.profileHeader);
        profileView = (LinearLayout)rootView.findViewById(R.id.profileView);
        userName = (TextView)rootView.findViewById(R.id.userName);
        profileFooter = (TextView)rootView.findViewById(R.id.profileFooter);

        profileCompletePercent = (TextView)rootView.findViewById(R.id.profileCompletePersent);
        scoreBar =(TextView)rootView.findViewById(R.id.scoreBarGameDetail);
        profileComplete = (FrameLayout)rootView.findViewById(R.id.profileComplete);
        cropLayout = (RelativeLayout)rootView.findViewById(R.id.layout_crop_image);
        cropImageView = (CropImageView)rootView.findViewById(R.id.cropImageView);
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
        scrollLayout = (ScrollView)rootView.findViewById(R.id.layout_linear);
        warningError = (LinearLayout)rootView.findViewById(R.id.warning_error);
        warningText = (TextView)rootView.findViewById(R.id.warningText);
        verificationText = (TextView)rootView.findViewById(R.id.verificationText);
        toolTip = (ImageView)rootView.findViewById(R.id.toolTip);

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePickerDialog();
            }
        });

        doneButton = (TextView)rootView.findViewById(R.id.tv_done);
        // Done swaps back to the scrolling profile and starts an async crop; the result arrives
        // later in onCropImageComplete and then handleCropResult.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollLayout.setVisibility(View.VISIBLE);
                cropLayout.setVisibility(View.GONE);
                cropImageView.getCroppedImageAsync();
            }
        });
        cancelButton = (TextView)rootView.findViewById(R.id.tv_cancel);
        // Cancel only swaps the layouts back; the image loaded into the crop view stays there
        // until the next pick replaces it.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollLayout.setVisibility(View.VISIBLE);
                cropLayout.setVisibility(View.GONE);
            }
        });
        rotationButton = (ImageView)rootView.findViewById(R.id.img_rotation);
        rotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap turns the crop image a further 90 degrees.
                cropImageView.rotateImage(90);
            }
        });
    }
    /**
     * Copies the ratio pair to the crop view, using autoZoomEnabled as the fixed-ratio switch and
     * showProgressBar as the multi-touch switch.
     */
    public void applyCropOptions(CropOptions options) {
        cropImageView.setAspectRatio(options.aspectRatio.first, options.aspectRatio.second);
        cropImageView.setFixedAspectRatio(options.autoZoomEnabled);
        cropImageView.setMultiTouchEnabled(options.showProgressBar);
    }
    /**
     * Required by the listener interface; loading the image into the crop view needs no follow-up
     * here.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {

    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        handleCropResult(result);
    }

    /**
     * Asks the forms endpoint for the form named by action, sending the action as both name and
     * form_action with an empty value. A reply with status 1 opens PhotoIdView carrying the whole
     * reply as a JSON string; other statuses only close the dialog. Network failures close the
     * dialog and show a toast.
     */
    public void openForm(String action){
        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait...",getActivity());
            String url = ApiUrls.profileFormsUrl;
            JSONObject params = new JSONObject();
            params.put("name",action);
            params.put("form_action",action);
            params.put("value","");
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {


                        DialogHelper.getInstance().dismissProgressDialog();
                        if(response.getInt("status")==1) {
                            Intent intent = new Intent(getActivity(), PhotoIdView.class);
                            intent.putExtra("response",response.toString());
                            getActivity().startActivity(intent);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    Toast.makeText(activity,"Failed to connect server",Toast.LENGTH_SHORT).show();
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(apiJsonRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends a form action together with the user's current value for it. An empty value is sent as
     * an empty string; any other value is parsed into a JSON object first, so it must be JSON
     * object text or the JSONException is caught before the request is queued. Replies with status
     * 1 or 99 both open PhotoIdForm with the reply and the raw value string.
     */
    public void submitField(String action, String value){
        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait...",getActivity());
            JSONObject params = new JSONObject();
            params.put("name",action);
            params.put("form_action",action);

            if(value.equals("")){
                params.put("value","");
            }else {
                params.put("value",new JSONObject(value));
            }

            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.profileFormsUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {


                        DialogHelper.getInstance().dismissProgressDialog();
                        if(response.getInt("status")==1) {
                            Intent intent = new Intent(getActivity(),PhotoIdForm.class);
                            intent.putExtra("response",response.toString());
                            intent.putExtra("userValues",value.toString());
                            startActivity(intent);

                        }
                        if(response.getInt("status")==99){
                            Intent intent = new Intent(getActivity(),PhotoIdForm.class);
                            intent.putExtra("response",response.toString());
                            intent.putExtra("userValues",value.toString());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    Toast.makeText(activity,"Failed to connect server",Toast.LENGTH_SHORT).show();
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(apiJsonRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the profile list from a "profile_view" reply: for each entry of form.fields it
     * inflates one row, derives a verification status from user_values, sets title, subtitle and
     * icons, records the status in statuses and wires the row's tap. Any JSON error ends the loop
     * through the outer catch, so that row and all later rows are not added while rows already
     * added stay.
     */
    public void renderForm(final JSONObject responce){
        try {
            Log.e("Footer","*************"+responce.getJSONObject("form").getString("footer"));
            profileContainer.removeAllViews();
            profileFooter.setText(responce.getJSONObject("form").getString("footer"));
            for(int i=0;i<responce.getJSONObject("form").getJSONArray("fields").length();i++){
                View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_profile_form,null,false);
                final JSONObject field = responce.getJSONObject("form").getJSONArray("fields").getJSONObject(i);
                final TextView rowTitle = (TextView)view.findViewById(R.id.rowTitle);
                final TextView rowSubTitle = (TextView)view.findViewById(R.id.rowSubtitle);
                final ImageView isVerified = (ImageView)view.findViewById(R.id.isVerified);
                final ImageView rowImage = (ImageView)view.findViewById(R.id.rowImage);
                final String rowKeyValue = field.getString("list_view_values");
                // -1 is kept when user_values has no entry, or a null entry, for this row's key.
                int verificationStatus = -1;
                if(responce.getJSONObject("user_values").has(rowKeyValue)) {
                    if (!responce.getJSONObject("user_values").isNull(rowKeyValue)) {
                        verificationStatus = responce.getJSONObject("user_values").getJSONObject(rowKeyValue).getInt("isVerified");
                    }
                }
                // A field with dependent keys takes the most relevant status of those keys
                if(field.getJSONArray("dep_key").length()>0){
                    ArrayList<Integer> array = new ArrayList<>();

                    for(int o=0;o<field.getJSONArray("dep_key").length();o++){

                        if(responce.getJSONObject("user_values").has(field.getJSONArray("dep_key").getString(o))) {
                            if (responce.getJSONObject("user_values").isNull(field.getJSONArray("dep_key").getString(o))) {
                                verificationStatus = -1;
                                array.add(verificationStatus);
                            } else {
                                int status = responce.getJSONObject("user_values").getJSONObject(field.getJSONArray("dep_key").getString(o)).getInt("isVerified");
                                array.add(status);
                            }
                        }
                    }

                    // The checks run in rising priority, each overriding the one before, so 2
                    // beats 0, 0 beats -1 and -1 beats 1. Example: dependent statuses [1, 0] give
                    // 0, and [1, 2, 0] give 2. Dependent keys missing from user_values are
                    // skipped; if none is present the row's own status stays.
                    if(array.contains(1)){
                        verificationStatus = 1;
                    }
                    if(array.contains(-1)){
                        verificationStatus = -1;
                    }
                    if(array.contains(0)){
                        verificationStatus = 0;
                    }
                    if(array.contains(2)){
                        verificationStatus = 2;
                    }

                }
                final String displayKey = field.getString("display_value");
                // isNull is also true when the key is absent, so rows without any stored value
                // show their sub_label.
                if(responce.getJSONObject("user_values").isNull(rowKeyValue)) {
                    rowSubTitle.setText(field.getString("sub_label"));
                }else{
                    if(responce.getJSONObject("user_values").getJSONObject(rowKeyValue).has(displayKey)){
                        rowSubTitle.setText(responce.getJSONObject("user_values").getJSONObject(rowKeyValue).getString(displayKey));
                    }else{
                        rowSubTitle.setText(field.getString("sub_label"));
                    }
                }

                // Overrides the subtitle chosen above with the stored display value; unlike the
                // check above, this getString throws when the display key is missing, which ends
                // rendering through the outer catch.
                if(!responce.getJSONObject("user_values").isNull(rowKeyValue)) {

                    if(rowKeyValue.equals("bank_account")){
                        String rowSubValue = responce.getJSONObject("user_values").getJSONObject(rowKeyValue).getString(displayKey);
                        // Keeps the last four characters visible: a 12 character account number is
                        // shown as eight stars followed by its last four characters.
                        rowSubTitle.setText(maskString(rowSubValue,rowSubValue.length()-4));
                        isVerified.setImageResource(R.drawable.add);

                    }else{
                        rowSubTitle.setText(responce.getJSONObject("user_values").getJSONObject(rowKeyValue).getString(displayKey));
                        isVerified.setImageResource(R.drawable.add);
                    }
                }


                // Final icon and text per status: 1 verified, 0 awaiting, 2 failed; -1 and any
                // other value reset the subtitle to sub_label and show the add icon, replacing the
                // value set above.
                if(verificationStatus == 1){
                    rowTitle.setText(field.getString("label"));
                    isVerified.setImageResource(R.drawable.verified);
                }else if(verificationStatus == -1){
                    rowTitle.setText(field.getString("label"));
                    rowSubTitle.setText(field.getString("sub_label"));
                    isVerified.setImageResource(R.drawable.add);

                }else if(verificationStatus == 0){
                    rowTitle.setText(field.getString("label"));

                    isVerified.setImageResource(R.drawable.awaiting);

                }else if(verificationStatus == 2){
                    rowTitle.setText(field.getString("label"));
                    isVerified.setImageResource(R.drawable.failed);
                }else{
                    rowTitle.setText(field.getString("label"));
                    rowSubTitle.setText(field.getString("sub_label"));
                    isVerified.setImageResource(R.drawable.add);
                }
                statuses.add(verificationStatus);
                String imageName = field.getString("image_icon");

                // Icons are looked up by drawable name at run time; getIdentifier returns 0 for an
                // unknown name, which falls back to the add icon.
                int resourceId = getActivity().getResources().getIdentifier(imageName, "drawable", getActivity().getPackageName());
                if(resourceId!=0) {
                    Drawable drawable = getActivity().getResources().getDrawable(resourceId);
                    rowImage.setImageDrawable(drawable);
                }else {
                    rowImage.setImageResource(R.drawable.add);
                }
                final int finalStatus = verificationStatus;
                final View finalView = view;
                // The tag holds the field's list_action and is what the click handler dispatches
                // on.
                view.setTag(responce.getJSONObject("form").getJSONArray("fields").getJSONObject(i).getString("list_action"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // "identity_documents" fetches its own form, "bank_account_ifsc" submits a
                        // value unless already verified, and every other row opens a detail screen
                        // titled with the row label.
                        if(finalView.getTag().equals("identity_documents")){
                            openForm(finalView.getTag().toString());

                        }else  if(finalView.getTag().equals("bank_account_ifsc")){

                            try {
                                // finalStatus is captured at render time, so a tap acts on the
                                // status from the last render rather than on fresh server state.
                                if(finalStatus==1){
                                    Toast.makeText(activity,activity.getResources().getString(R.string.DOCUMENT_VERIFIED),Toast.LENGTH_LONG).show();
                                }else {
                                    String action;
                                    // Awaiting rows (status 0) submit under the stored-value key
                                    // rather than the list action.
                                    if(finalStatus==0){
                                        action = field.getString("list_view_values");
                                    }else{
                                        action = field.getString("list_action");
                                    }
                                    if(responce.getJSONObject("user_values").isNull(rowKeyValue)){
                                        submitField(action, "");
                                    }else {
                                        // getString turns the stored JSON object into its text
                                        // form, which submitField parses back into an object.
                                        submitField(action, responce.getJSONObject("user_values").getString(rowKeyValue));

                                    }
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                            }

                        }else{
                            openDetailView(responce, rowTitle.getText().toString());
                        }
                    }
                });
                profileContainer.addView(view);
                // setAnimation schedules the fade for the view's next draw; the row was just
                // added, so it fades in when first drawn.
                view.setAnimation(FadeAnimationHelper.getInstance().createFadeInAnimation());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Passes a form rebuilt from the whole profile reply by RentanoUtils.buildAccountForm, plus
     * the tapped row's title as header; any failure is ignored and nothing opens.
     */
    public void openDetailView(JSONObject response, String header){
        try {
            Intent intent = new Intent(getActivity(), PhotoIdView.class);
            intent.putExtra("response", RentanoUtils.buildAccountForm(response, getActivity()).toString());
            intent.putExtra("header",header);
            getActivity().startActivity(intent);
        }catch(Exception e){

        }
    }
    /**
     * Returns the bitmap as lossless PNG bytes; the quality argument has no effect on PNG output.
     * If compression throws, an empty array is returned instead of null.
     */
    public byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream bos = null;
        byte[] bitmapdata = new byte[0];
        try {
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bitmapdata = bos.toByteArray();
        }catch(Exception e){
            e.printStackTrace();
        }
        return bitmapdata;
    }
    /**
     * Draws the profile photo from the customer JSON cached in AppPreferences. A present, non-null
     * profile_image becomes a URL through RentanoUtils.buildImageUrl and is fetched at 100 by 100,
     * arriving in the Handler below; otherwise the "avatar" name is looked up as a bundled
     * drawable, and an unknown name leaves the current image as it is.
     */
    public void loadProfileImage(){
        try {
            JSONObject response = AppPreferences.getInstance().getCustomerDataJson();
            Log.e("User data","****************"+response.toString());
            if(response.getJSONObject("user_profile").has("profile_image") && !response.getJSONObject("user_profile").isNull("profile_image")) {
                String imageUrl = RentanoUtils.buildImageUrl(1, response.getJSONObject("user_profile").getString("profile_image"));
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        Bitmap bitmap = null;

                        try {
                            bitmap = (Bitmap) message.obj;
                            userImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                            userImage.setImageBitmap(bitmap);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                };

                NetworkImageLoader networkImageLoader = new NetworkImageLoader();
                networkImageLoader.load(imageUrl, "", handler, 1, getActivity(), 100.0, 100.0, false);
            }else{
                String avatarName = response.getJSONObject("user_profile").getString("avatar");
                int resourceId = getResources().getIdentifier(avatarName, "drawable", getActivity().getPackageName());
                if(resourceId!=0) {
                    Drawable drawable = getResources().getDrawable(resourceId);
                    userImage.setImageDrawable(drawable);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sizes the white score bar as a share of the profileComplete frame and prints the same share
     * as text; the share is calculateCompletion plus a fixed 10 points. Example: a completion of
     * 50 on a 600 pixel wide frame gives 60, so the bar is 600 / 100.0 * 60 = 360 pixels wide and
     * the label reads "60%". At exactly 100 the tooltip switches to the done message and icon.
     */
    public void updateProgressBar(JSONObject response){
        try{


            // getWidth is 0 until the frame has been laid out, and then the bar gets a width of 0.
            int width = Double.valueOf(profileComplete.getWidth() / 100.00 * Double.valueOf(calculateCompletion(response)+10).doubleValue()).intValue();

            scoreBar.setWidth(width);
            profileCompletePercent.setText(String.valueOf(calculateCompletion(response)+10)+"%");
            scoreBar.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            if(calculateCompletion(response)+10==100){
                verificationText.setText(getActivity().getResources().getString(R.string.VARIFICATION_DONE));
                toolTip.setImageResource(R.drawable.done);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Adds 10 points for each of the six user_values keys whose isVerified is 1, and 10 each for a
     * non-null profile_image, gender and birthday in the cached customer profile, for at most 90;
     * with the caller's extra 10 that tops out at 100. Example: verified mobile and email plus a
     * stored birthday give 30.
     */
    public int calculateCompletion(JSONObject response){
        int completed = 0;

        try {
            String[] keyNames = new String[]{"mobile", "email", "bank_account", "address","uid","tin"};
            for (int o = 0; o < keyNames.length; o++) {
                if (!response.getJSONObject("user_values").isNull(keyNames[o])) {
                    // A key whose value is not an object or lacks isVerified earns nothing and the
                    // loop moves on.
                    try {
                        if (response.getJSONObject("user_values").getJSONObject(keyNames[o]).getInt("isVerified") == 1) {
                            completed = completed + 10;
                        }
                    } catch (Exception e) {

                    }
                }
            }
            // Profile image, gender and birthday are read from the locally cached customer data,
            // not from the reply passed in.
            if(!AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").isNull("profile_image")){
                completed = completed + 10;
            }
            if(!AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").isNull("gender")){
                completed = completed + 10;
            }
            if(!AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").isNull("birthday")){
                completed = completed + 10;
            }
        }catch(Exception ex){

        }
        // Any failure above, such as a reply without user_values, returns the points counted up to
        // that moment.
        return completed;
    }
    /**
     * Requests the "profile_view" form and, on status 1, shows the profile, renders its rows,
     * updates the bar and then picks the banner from the collected statuses. The order matters
     * because the banner reads statuses, which renderForm fills. Any failed row (2) shows the
     * failure banner, otherwise any awaiting row (0) shows the in-progress banner, otherwise the
     * banner is hidden.
     */
    public void fetchProfile(){
        try {
            DialogHelper.getInstance().showProgressDialog(getActivity().getResources().getString(R.string.WAIT_FOR_FORM), getActivity());
            JSONObject params = new JSONObject();
            params.put("name", "profile_view");
            params.put("form_action", "profile_view");
            params.put("value", "");


            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.profileFormsUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {


                        DialogHelper.getInstance().dismissProgressDialog();
                        Log.e("Profile Response", "*******************" + response.toString());
                        if (response.getInt("status") == 1) {
                            profileView.setVisibility(View.VISIBLE);
                            renderForm(response);
                            updateProgressBar(response);
                            Log.e("Status code","************"+statuses.toString());
                                if(statuses.contains(2)){
                                    warningError.setVisibility(View.VISIBLE);
                                    warningText.setText(R.string.IDENTITY_VERIFICATION_FAILED);
                                    warningError.setBackgroundColor(Color.parseColor("#ff7d5b"));
                                    warningText.setTextColor(getActivity().getResources().getColor(R.color.white));
                                }else if(statuses.contains(0)){
                                    warningError.setVisibility(View.VISIBLE);
                                    warningText.setText(R.string.IDENTITY_VERIFICATION_UNDER_PROCESS);
                                    warningError.setBackgroundColor(Color.parseColor("#ffe891"));
                                }else{
                                    warningError.setVisibility(View.GONE);
                                }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    Toast.makeText(activity,"Failed to connect server",Toast.LENGTH_SHORT).show();
                }
            });
            // 20 second timeout with no retry, the same policy as the image upload.
            apiJsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(apiJsonRequest);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Offers gallery or camera in an untitled dialog. Both choices first need storage and camera
     * permission; without them a request is made with code 10 for the gallery or 20 for the
     * camera, and the flow continues in onRequestPermissionsResult. With permission, fresh crop
     * options are applied and the image activity is started with the matching request code. Any
     * error while building the dialog is ignored.
     */
    public void showImagePickerDialog(){
        try {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.select_picture_dialog, null);
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            TextView galleryImage = (TextView) rootView.findViewById(R.id.galleryButton);
            TextView cameraImage = (TextView) rootView.findViewById(R.id.cameraButton);
            galleryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals
                    // PERMISSION_GRANTED only when both are granted; one denial gives -1, two give
                    // -2.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(activity,Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Both branches ask for the same permissions with the same code, so the
                        // rationale check does not change what happens.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.CAMERA)) {
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                                    10);

                        } else {
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                                    10);
                        }
                    } else {
                        cropOptions = new CropOptions();


                        // Steps the new options one stage through a cycle: with auto zoom off it
                        // is turned on at 1:1; otherwise 1:1 becomes 4:3, 4:3 becomes 16:9, 16:9
                        // becomes 9:16, and any other ratio turns auto zoom off. The object is
                        // made fresh on each tap, so the outcome depends only on its starting
                        // values.
                        if (!cropOptions.autoZoomEnabled) {

                            cropOptions.autoZoomEnabled = true;

                            cropOptions.aspectRatio = new Pair<>(1, 1);

                        } else if (cropOptions.aspectRatio.first == 1 && cropOptions.aspectRatio.second == 1) {

                            cropOptions.aspectRatio = new Pair<>(4, 3);

                        } else if (cropOptions.aspectRatio.first == 4 && cropOptions.aspectRatio.second == 3) {

                            cropOptions.aspectRatio = new Pair<>(16, 9);

                        } else if (cropOptions.aspectRatio.first == 16 && cropOptions.aspectRatio.second == 9) {

                            cropOptions.aspectRatio = new Pair<>(9, 16);

                        } else {

                            cropOptions.autoZoomEnabled = false;

                        }
                        // Through applyCropOptions, autoZoomEnabled becomes the crop view's fixed
                        // aspect ratio switch.
                        applyCropOptions(cropOptions);
                        Intent intent = new Intent();
                        // Show only images, no videos or anything else
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Always show the chooser (if there are multiple options available)
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequestCode);
                    }
                }
            });
            cameraImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.CAMERA)) {
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                    20);

                        } else {
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                    20);
                        }
                    } else {

                        // Same crop option cycle as the gallery choice.
                        cropOptions = new CropOptions();


                        if (!cropOptions.autoZoomEnabled) {

                            cropOptions.autoZoomEnabled = true;

                            cropOptions.aspectRatio = new Pair<>(1, 1);

                        } else if (cropOptions.aspectRatio.first == 1 && cropOptions.aspectRatio.second == 1) {

                            cropOptions.aspectRatio = new Pair<>(4, 3);

                        } else if (cropOptions.aspectRatio.first == 4 && cropOptions.aspectRatio.second == 3) {

                            cropOptions.aspectRatio = new Pair<>(16, 9);

                        } else if (cropOptions.aspectRatio.first == 16 && cropOptions.aspectRatio.second == 9) {

                            cropOptions.aspectRatio = new Pair<>(9, 16);

                        } else {

                            cropOptions.autoZoomEnabled = false;

                        }
                        applyCropOptions(cropOptions);
                        // The capture is written to the fixed cache file; this Uri is null when no
                        // external cache directory exists.
                        Uri captureImageOutputUri = getCacheImageUri(activity);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureImageOutputUri);
                        startActivityForResult(intent, captureImageRequestCode);
                    }
                }
            });
            dialog.setContentView(rootView);
            // Transparent window background so only the inflated layout's own shape shows around
            // the choices.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }catch(Exception e){

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickImageRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        scrollLayout.setVisibility(View.GONE);
                        cropLayout.setVisibility(View.VISIBLE);
                        Uri uri = CropImage.getPickImageResultUri(getActivity(), data);
                        cropImageView.setImageUriAsync(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == captureImageRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    scrollLayout.setVisibility(View.GONE);
                    cropLayout.setVisibility(View.VISIBLE);
                    // The camera reply goes through the same Uri resolution and crop view as a
                    // gallery pick.
                    Uri uri = CropImage.getPickImageResultUri(getActivity(), data);
                    cropImageView.setImageUriAsync(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        if (requestCode == 203) {
            // CropImage.getActivityResult reads the crop result out of the returned intent.
            handleCropResult(CropImage.getActivityResult(data));
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile,container,false);
        activity = getActivity();
        bindViews();
        RentanoUtils.setStatusBarColor(getActivity(), R.color.white);

        return rootView;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent();
                    // Show only images, no videos or anything else
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Always show the chooser (if there are multiple options available)
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequestCode);

                } else {
                    Toast.makeText(activity,"Allow Permission",Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 20: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCacheImageUri(activity));
                    startActivityForResult(cameraIntent, captureImageRequestCode);

                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        statuses = new ArrayList<>();
        loadProfileImage();
        try {
            // Shows first and last name from the cached customer data separated by a space; a
            // missing name key throws and leaves the previous text, but fetchProfile still runs.
            userName.setText(AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("first_name") + " " + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("last_name"));
        }catch(JSONException ex){
            ex.printStackTrace();
        }
        fetchProfile();
    }
}
