/*
 * Drives a profile-setup screen: the user enters a first name, picks a birth date no later than 18
 * years ago, chooses a gender and can add a gallery or camera photo that is cropped in place.
 * onCreateView binds the views and calls setupClickListeners, whose handlers fill the shared
 * fields gender, dob, avatarName, imageUri and profileBitmap. onActivityResult loads a picked
 * image into the crop view, and onCropImageComplete stores the cropped bitmap. Submitting checks
 * the name, date and gender, then sends the profile JSON; on success a photo upload runs only if a
 * cropped bitmap exists, and both paths end in openHamburgerActivity, which fetches the saved
 * profile before switching to HamburgerActivity.
 */
package com.rentano.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.MultipartRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.events.UserState;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.ImageUtils;
import com.rentano.android.utils.ObservableState;
import com.rentano.android.utils.RoundedImage;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildProfileFragment extends Fragment implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    /**
     * Builds a file URI in the app's external cache directory for the camera to write its
     * full-size photo to. The name is fixed, so each capture overwrites the last one. Returns null
     * when getExternalCacheDir gives null, and that null is then passed on as EXTRA_OUTPUT.
     */
    public static Uri createCameraImageUri(Context context) {
        Uri outputFileUri = null;
        File getImage = context.getExternalCacheDir();

        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
        }

        return outputFileUri;
    }

    TextView genderTextView, selectImageButton, submitButton, dobCancelButton, dobUpdateButton, dobTextView, errorTextView, footerText;
    TextView galleryButton, cameraButton;
    RoundedImage userImageView, maleImageView, femaleImageView;
    FrameLayout dialogContainer;
    RelativeLayout errorLayout, dobPickerLayout;
    EditText firstNameField;
    Activity activity;
    DatePicker datePicker;
    Calendar calendar;
    LinearLayout dobLayout;
    ImageView closePhoneErrorButton;
    /**
     * Request codes that let onActivityResult tell a gallery pick (123) from a camera capture (2);
     * they must stay distinct.
     */
    int selectImageRequestCode = 123;
    int cameraRequestCode = 2;
    /**
     * Set only by a successful crop; submitProfile's success handler checks it to decide whether
     * to upload a photo before leaving the screen.
     */
    Bitmap profileBitmap = null;
    RelativeLayout cropLayout;
    CropImageView cropImageView;
    TextView cancelButton;
    TextView doneButton;
    CheckBox checkBox;
    ImageView rotateButton;
    CropOptions cropOptions;
    String imageSource;
    /**
     * An empty string means not chosen yet. The submit handler rejects an empty dob or gender,
     * while avatarName stays empty, and is sent that way, when a photo was picked before any
     * gender tap.
     */
    String gender = "";
    String dob = "";
    String avatarName = "";
    /**
     * Becomes non-null once a gallery or camera result arrives, even if the crop is later
     * cancelled; from then on gender taps only switch the gender icons and no longer replace the
     * picture with a preset avatar.
     */
    Uri imageUri = null;

    /**
     * Wires every button and overlay on the screen; onCreateView calls it only after all views are
     * bound, because each handler dereferences those fields.
     */
    public void setupClickListeners() {
        selectImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialogContainer.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the dimmed photo-source overlay dismisses it.
        dialogContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogContainer.setVisibility(View.GONE);
            }
        });

        closePhoneErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
            }
        });

        userImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialogContainer.setVisibility(View.VISIBLE);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The panel hides at once, while the crop itself runs asynchronously and its
                // result reaches onCropImageComplete, which onCreateView registers as the
                // listener.
                cropLayout.setVisibility(View.GONE);
                cropImageView.getCroppedImageAsync();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancelling leaves the earlier picture and profileBitmap unchanged, but imageUri
                // keeps the URI that was just picked.
                cropLayout.setVisibility(View.GONE);
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns the image in the crop view by another 90 degrees.
                cropImageView.rotateImage(90);
            }
        });

        dobTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                dobPickerLayout.setVisibility(View.VISIBLE);
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSource = "GALLERY";
                // checkSelfPermission yields PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so
                // the sum is 0 only when storage and camera are both granted; -1 or -2 means at
                // least one is missing.
                int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        + android.support.v4.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);

                // Both branches make the same request with code 10. This handler does not go on to
                // the picker after requesting, so the gallery opens only on a later tap, once both
                // permissions are held.
                if (permissionCheck != 0) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA},
                                10);

                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA},
                                10);
                    }

                } else {

                    // Because cropOptions is built fresh right here, which branch of the chain
                    // below runs depends only on the initial field values of CropOptions, not on
                    // earlier taps.
                    cropOptions = new CropOptions();

                    // Choose the crop aspect ratio
                    if (!cropOptions.autoZoomEnabled) {
                        cropOptions.autoZoomEnabled = true;
                        cropOptions.aspectRatio = Pair.create(1, 1);
                    } else if (cropOptions.aspectRatio.first == 1 && cropOptions.aspectRatio.second == 1) {
                        cropOptions.aspectRatio = Pair.create(4, 3);
                    } else if (cropOptions.aspectRatio.first == 4 && cropOptions.aspectRatio.second == 3) {
                        cropOptions.aspectRatio = Pair.create(16, 9);
                    } else if (cropOptions.aspectRatio.first == 16 && cropOptions.aspectRatio.second == 9) {
                        cropOptions.aspectRatio = Pair.create(9, 16);
                    } else {
                        cropOptions.autoZoomEnabled = false;
                    }

                    // Applied before the picker starts, so the crop view is already configured
                    // when onActivityResult loads the image into it.
                    applyCropOptions(cropOptions);

                    dialogContainer.setVisibility(View.GONE);
                    Intent galleryIntent = new Intent();
                    galleryIntent.setType("image/*");
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), selectImageRequestCode);
                }

            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same permission gate and crop setup as the gallery handler above.
                imageSource = "CAMERA";
                int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        + android.support.v4.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);

                if (permissionCheck != 0) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA},
                                10);

                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA},
                                10);
                    }

                } else {

                    cropOptions = new CropOptions();

                    // Choose the crop aspect ratio
                    if (!cropOptions.autoZoomEnabled) {
                        cropOptions.autoZoomEnabled = true;
                        cropOptions.aspectRatio = Pair.create(1, 1);
                    } else if (cropOptions.aspectRatio.first == 1 && cropOptions.aspectRatio.second == 1) {
                        cropOptions.aspectRatio = Pair.create(4, 3);
                    } else if (cropOptions.aspectRatio.first == 4 && cropOptions.aspectRatio.second == 3) {
                        cropOptions.aspectRatio = Pair.create(16, 9);
                    } else if (cropOptions.aspectRatio.first == 16 && cropOptions.aspectRatio.second == 9) {
                        cropOptions.aspectRatio = Pair.create(9, 16);
                    } else {
                        cropOptions.autoZoomEnabled = false;
                    }

                    applyCropOptions(cropOptions);

                    dialogContainer.setVisibility(View.GONE);

                    // The camera app writes the photo to this cache file instead of returning only
                    // a thumbnail; onActivityResult then resolves the result URI with the cropper
                    // helper.
                    final Uri imageTempUri = createCameraImageUri(activity);

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageTempUri);
                    startActivityForResult(cameraIntent, cameraRequestCode);
                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order name, birth date, gender, and only the first failure
                // is shown. A name made only of spaces passes, because only the exact empty string
                // is rejected.
                if (firstNameField.getText().toString().equals("")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText(R.string.ERROR_FIRST_NAME);
                } else if (dob.equals("")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText(R.string.ERROR_DOB);
                } else if (gender.equals("")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText(R.string.ERROR_GENDER);
                } else {
                    submitProfile();
                }

            }
        });

        maleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                // With no picked photo, a gender tap also rolls a new preset avatar, so tapping
                // the same gender again can change the picture.
                if (imageUri == null) {
                    maleImageView.setImageResource(R.drawable.m_selected);
                    femaleImageView.setImageResource(R.drawable.f);
                    gender = "M";

                    // The roll picks a drawable and avatarName together; for example, a roll of 2
                    // shows R.drawable.m2 and records "m2", which submitProfile sends as the
                    // avatar field.
                    int avatarIndex = pickRandomAvatarIndex();

                    if (avatarIndex == 1) {
                        userImageView.setImageResource(R.drawable.m1);
                        avatarName = "m1";
                    }
                    if (avatarIndex == 2) {
                        userImageView.setImageResource(R.drawable.m2);
                        avatarName = "m2";
                    }
                    if (avatarIndex == 3) {
                        userImageView.setImageResource(R.drawable.m3);
                        avatarName = "m3";
                    }
                } else {
                    // With a photo chosen, only the gender and its icon state change; avatarName
                    // keeps whatever an earlier tap set.
                    gender = "M";
                    maleImageView.setImageResource(R.drawable.m_selected);
                    femaleImageView.setImageResource(R.drawable.f);
                }
            }
        });

        femaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                // Mirrors the male handler, using the f1 to f3 avatars and the code "F".
                if (imageUri == null) {
                    maleImageView.setImageResource(R.drawable.m);
                    femaleImageView.setImageResource(R.drawable.f_selected);
                    gender = "F";
                    int avatarIndex = pickRandomAvatarIndex();

                    if (avatarIndex == 1) {
                        userImageView.setImageResource(R.drawable.f1);
                        avatarName = "f1";
                    }
                    if (avatarIndex == 2) {
                        userImageView.setImageResource(R.drawable.f2);
                        avatarName = "f2";
                    }
                    if (avatarIndex == 3) {
                        userImageView.setImageResource(R.drawable.f3);
                        avatarName = "f3";
                    }
                } else {
                    gender = "F";
                    maleImageView.setImageResource(R.drawable.m);
                    femaleImageView.setImageResource(R.drawable.f_selected);
                }
            }
        });

        dobCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dobPickerLayout.setVisibility(View.GONE);
            }
        });

        dobUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                // DatePicker months are zero-based, hence the +1, and the two-digit pattern pads
                // the values; picking 4 March 2000 gives month index 2, so "03" and "04" build the
                // string "04-03-2000".
                DecimalFormat nft = new DecimalFormat("00");
                String month = nft.format(datePicker.getMonth() + 1);
                String day = nft.format(datePicker.getDayOfMonth());

                Date dobDate = null;
                try {
                    dobDate = new SimpleDateFormat("dd-MM-yyyy").parse(day + "-" + month + "-" + datePicker.getYear());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The shown and stored form is MMM-dd-yyyy, so the example becomes "Mar-04-2000"
                // under an English default locale. submitProfile parses this exact pattern back,
                // so the two patterns must change together.
                SimpleDateFormat sdf2 = new SimpleDateFormat("MMM-dd-yyyy");
                dob = sdf2.format(dobDate);

                dobTextView.setText(dob);
                dobPickerLayout.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Copies option values onto the crop view: aspectRatio sets the ratio, autoZoomEnabled decides
     * whether that ratio is fixed, and showProgressBar drives multi-touch. aspectRatio must be
     * non-null, since both of its components are unboxed here.
     */
    private void applyCropOptions(CropOptions newOptions) {
        cropImageView.setAspectRatio(newOptions.aspectRatio.first, newOptions.aspectRatio.second);
        cropImageView.setFixedAspectRatio(newOptions.autoZoomEnabled);
        cropImageView.setMultiTouchEnabled(newOptions.showProgressBar);
    }

    /**
     * Nothing happens when an image finishes loading into the crop view.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {

    }

    /**
     * The crop view calls this after the done button starts getCroppedImageAsync.
     */
    @Override
    public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult result) {
        handleCropResult(result);
    }

    /**
     * Encodes the bitmap as PNG; the quality argument is ignored for this lossless format. If
     * compression throws, the exception is printed and an empty array is returned, so callers get
     * zero bytes instead of an error.
     */
    public byte[] toPngBytes(Bitmap bitmap) {
        byte[] bytes = new byte[0];
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bytes = stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * A failed crop does nothing: the panel is already hidden, and the previous picture and
     * profileBitmap stay as they were.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            // For an oval crop shape the rectangular result is turned into an oval bitmap, so the
            // preview and the later upload use the same shape.
            profileBitmap = cropImageView.getCropShape() == CropImageView.CropShape.OVAL ? CropImage.toOvalBitmap(result.getBitmap()) : result.getBitmap();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            profileBitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
            // The PNG encoding of the cropped bitmap is handed to the shared ObservableState
            // singleton through addChunk.
            ObservableState.getInstance().addChunk(toPngBytes(profileBitmap));

            // Showing the bitmap here matters beyond display, because uploadProfileImage reads its
            // file data from this view's drawable.
            userImageView.setImageBitmap(profileBitmap);
            userImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

    }

    // Method to upload image to server
    private void uploadProfileImage() {

        // Runs only after submitProfile's profile request has succeeded while a cropped photo
        // exists; both listeners dismiss the progress dialog opened here.
        DialogHelper.getInstance().showProgressDialog("Uploading Profile Image.", getActivity());

        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, ApiUrls.profilePicUrl,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The body is decoded with the platform default charset and must be a JSON
                        // object with string status and message keys.
                        String resultResponse = new String(response.data);
                        DialogHelper.getInstance().dismissProgressDialog();
                        try {

                            // Getting JSON Object from Response
                            JSONObject jObj = new JSONObject(resultResponse);
                            String status = jObj.getString("status");
                            String message = jObj.getString("message");

                            // Only status "1" goes on to fetch the profile. Any other status, or a
                            // body that is not JSON, only logs, which leaves the user on this
                            // screen with the dialog closed.
                            if (status.equals("1")) {

                                openHamburgerActivity();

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

                        String errorMsg = "Unknown error";


                        NetworkResponse errorResponse = error.networkResponse;

                        // No network response means no HTTP reply arrived. Only timeouts and
                        // connection failures get their own text; any other error of this kind
                        // keeps "Unknown error".
                        if (errorResponse == null) {

                            if (error.getClass().equals(TimeoutError.class)) {

                                errorMsg = "Request timeout";

                            } else if (error.getClass().equals(NoConnectionError.class)) {

                                errorMsg = "Failed to connect server";
                            }
                        } else {
                            // A JSON error body supplies the server message that comes before the
                            // status-specific hint; for example, a 400 with message "Bad date"
                            // gives "Bad date Check your inputs".
                            String result = new String(errorResponse.data);

                            try {
                                JSONObject response = new JSONObject(result);

                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                // Other status codes keep "Unknown error", as does a body that is
                                // not JSON. errorMsg is logged and shown to the user.
                                if (errorResponse.statusCode == 404) {
                                    errorMsg = "Resource not found";
                                } else if (errorResponse.statusCode == 401) {
                                    errorMsg = message + " Please login again";
                                } else if (errorResponse.statusCode == 400) {
                                    errorMsg = message + " Check your inputs";
                                } else if (errorResponse.statusCode == 500) {
                                    errorMsg = message + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        Log.i("Error", errorMsg);
                        DialogHelper.getInstance().showMessageDialog(errorMsg, getActivity(), getString(R.string.POPUP_ERROR), 2);
                        error.printStackTrace();

                    }
                }) {

            // The profile image is sent as the only file part, under "file"
            @Override
            protected Map<String, ArrayList<MultipartRequest.MultipartPart>> getFileParts() {

                Map<String, ArrayList<MultipartRequest.MultipartPart>> fileParams = new HashMap<String, ArrayList<MultipartRequest.MultipartPart>>();

                ArrayList<MultipartRequest.MultipartPart> parts = new ArrayList<MultipartRequest.MultipartPart>();
                // The bytes come from whatever drawable userImageView shows at that moment, which
                // after a crop is profileBitmap; the part is named image_0 and labelled
                // image/jpeg.
                parts.add(new MultipartRequest.MultipartPart("image_0", ImageUtils.getFileDataFromDrawable(getActivity(), userImageView.getDrawable()), "image/jpeg"));

                fileParams.put("file", parts);
                return fileParams;
            }
        };

        //adding the request to volley
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0F));

        // A 20000 ms timeout, zero retries and a multiplier of 1.0 give a single attempt that
        // waits up to 20 seconds; Volley delivers both listeners on the main thread.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(multipartRequest);

    }

    /**
     * Sends the first name, an empty last name, the birth date, gender and avatar as JSON, then
     * chains the next step on the reply. Callers must have set dob, because its MMM-dd-yyyy text
     * is parsed here. Any exception while building or queueing the request is caught here without
     * a message.
     */
    public void submitProfile() {


        try {

            DialogHelper.getInstance().showProgressDialog("Please Wait", getActivity());

            JSONObject userProfile = new JSONObject();
            userProfile.put("first_name", firstNameField.getText().toString());
            userProfile.put("last_name", "");
            Date date = null;
            try {
                // Turns the shown form back into the server form; for example, "Mar-04-2000"
                // becomes "2000-03-04".
                date = new SimpleDateFormat("MMM-dd-yyyy").parse(dob);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            userProfile.put("dob", sdf2.format(date));
            userProfile.put("gender", gender);
            userProfile.put("avatar", avatarName);

            com.android.volley.toolbox.JsonObjectRequest jsonRequest = new ApiJsonRequest(ApiUrls.createProfileUrl, userProfile, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject profileResponse) {
                    try {

                        DialogHelper.getInstance().dismissProgressDialog();

                        int status = profileResponse.getInt("status");


                        // With a photo, the upload must run first, because its success handler is
                        // what calls openHamburgerActivity; without a photo, the profile fetch
                        // starts directly.
                        if (status == 1) {

                            if (profileBitmap != null) {

                                uploadProfileImage();

                            } else {

                                openHamburgerActivity();

                            }

                        } else {
                            // Other statuses show the server's message; a reply without status or
                            // message is caught below with no feedback.
                            DialogHelper.getInstance().showMessageDialog(profileResponse.getString("message"), getActivity(), getString(R.string.POPUP_ERROR), 2);

                        }
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.", getActivity(), getString(R.string.POPUP_ERROR), 2);
                }
            });
            // The same single 20-second attempt as the image upload.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonRequest);

        } catch (Exception e) {

        }


    }

    public void openHamburgerActivity() {

        try {

            // Fetches the stored profile with no request body. Only status 1 saves the raw JSON,
            // starts HamburgerActivity and finishes the host activity. Any other status leaves the
            // user here with no message; a network error shows a message.
            ApiJsonRequest profileJsonRequest = new ApiJsonRequest(ApiUrls.getProfileUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        int status = response.getInt("status");

                        if (status == 1) {

                            // The whole reply, status included, is stored as a JSON string before
                            // the next activity starts.
                            AppPreferences.getInstance().setCustomerData(response.toString());

                            Intent hamburgerIntent = new Intent(getActivity(), HamburgerActivity.class);
                            startActivity(hamburgerIntent);
                            // Finishing the host activity takes this screen out of the task, so
                            // Back in HamburgerActivity does not return here; UserState is
                            // notified after that.
                            getActivity().finish();
                            UserState.getInstance().notifyMessageChanged();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.", getActivity(), getString(R.string.POPUP_ERROR), 2);
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(profileJsonRequest);
        } catch (Exception e) {
            // Exceptions thrown while building or queueing the request show their own message.
            DialogHelper.getInstance().showMessageDialog(e.getMessage(), getActivity(), getString(R.string.POPUP_ERROR), 2);
        }

    }

    /**
     * Makes a new Random on each call. nextInt(3) yields 0 to 2, and the shift gives the 1 to 3
     * range that the gender handlers test for.
     */
    public int pickRandomAvatarIndex() {

        Random rand = new Random();

        // Returns 1, 2 or 3
        return rand.nextInt(3) + 1;
    }

    /**
     * Both request codes lead to the same step: show the crop panel and load the image
     * asynchronously, so that the user finishes with the done button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == selectImageRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A gallery result without an intent is ignored without any message.
                if (data != null) {

                    try {
                        cropLayout.setVisibility(View.VISIBLE);

                        // imageUri is assigned before the async load starts, so it is non-null
                        // even if loading or cropping fails later.
                        imageUri = CropImage.getPickImageResultUri(getActivity(), data);

                        cropImageView.setImageUriAsync(imageUri);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // From here on the picture button reads CHANGE; this line runs even when the
                    // try block above threw.
                    selectImageButton.setText(getActivity().getResources().getString(R.string.CHANGE));

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {

                // Only the gallery path reports a cancel; a cancelled camera capture is dropped
                // without a message.
                Toast.makeText(getActivity(), "Cancelled",
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == cameraRequestCode) {

            if (resultCode == Activity.RESULT_OK) {

                try {
                    cropLayout.setVisibility(View.VISIBLE);

                    // The result URI comes from the same cropper helper as the gallery path,
                    // applied to the intent the camera returned.
                    imageUri = CropImage.getPickImageResultUri(getActivity(), data);

                    Log.e("Image Camera", "*************************" + imageUri.toString());

                    cropImageView.setImageUriAsync(imageUri);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                selectImageButton.setText(getActivity().getResources().getString(R.string.CHANGE));

            }
        }
    }

    /**
     * Inflates and binds the views, marks the build-profile step in preferences, caps the date
     * picker, then installs the handlers. setupClickListeners must come after every findViewById,
     * because its handlers read these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_build_profile, container, false);

        // Records in preferences that the build-profile step is active, as the string "Enable".
        AppPreferences.getInstance().setBuildProfileStatus("Enable");

        selectImageButton = (TextView) view.findViewById(R.id.selectPRofileImage);
        galleryButton = (TextView) view.findViewById(R.id.galleryButton);
        cameraButton = (TextView) view.findViewById(R.id.cameraButton);
        userImageView = (RoundedImage) view.findViewById(R.id.userProfileImage);
        submitButton = (TextView) view.findViewById(R.id.submitProfile);
        firstNameField = (EditText) view.findViewById(R.id.profileFirstName);
        firstNameField.requestFocus();
        maleImageView = (RoundedImage) view.findViewById(R.id.maleImage);
        femaleImageView = (RoundedImage) view.findViewById(R.id.femaleImage);
        dobLayout = (LinearLayout) view.findViewById(R.id.layout_dobLayout);
        dialogContainer = (FrameLayout) view.findViewById(R.id.selectPictureDialog);
        dobPickerLayout = (RelativeLayout) view.findViewById(R.id.calanderLayoutBuild);
        dobCancelButton = (TextView) view.findViewById(R.id.dob_cancel);
        dobUpdateButton = (TextView) view.findViewById(R.id.dob_update);
        datePicker = (DatePicker) view.findViewById(R.id.date_piker);
        dobTextView = (TextView) view.findViewById(R.id.selectdob);
        errorTextView = (TextView) view.findViewById(R.id.errorText);
        errorLayout = (RelativeLayout) view.findViewById(R.id.phoneErrorLayout);
        closePhoneErrorButton = (ImageView) view.findViewById(R.id.closePhoneErrorPopup);
        cropLayout = (RelativeLayout) view.findViewById(R.id.crop_image_build);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel_build);
        doneButton = (TextView) view.findViewById(R.id.tv_done_build);
        cropImageView = (CropImageView) view.findViewById(R.id.cropImageView_build);
        checkBox = (CheckBox) view.findViewById(R.id.img_check_box);
        // Registering this fragment as both crop listeners sends the results of
        // getCroppedImageAsync to onCropImageComplete.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
        rotateButton = (ImageView) view.findViewById(R.id.img_rotation);
        footerText = (TextView) view.findViewById(R.id.buildFooter);
        // Html.fromHtml renders the bold, colored word inside the footer text.
        footerText.setText(Html.fromHtml("Enter full name as per your <font color='#1b272f'><b>Aadhaar</b></font>."), TextView.BufferType.SPANNABLE);
        genderTextView = (TextView) view.findViewById(R.id.selectGender);
        genderTextView.setText(Html.fromHtml("<font color='#1b272f'>Select Gender.</font> This is kept private."), TextView.BufferType.SPANNABLE);


        firstNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // s holds the text before the edit, so the error hides only once the field already
                // had text; typing the first character into an empty field leaves it showing.
                if (s.length() > 0) {
                    errorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Kept for the permission checks in the photo-source handlers, which need an Activity.
        activity = getActivity();

        // Users must be at least 18 years old
        calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -18);
        // Formatting and then parsing with a day-only pattern drops the time of day, so the limit
        // becomes midnight at the start of the day 18 years back.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");

        String formattedDate = sdf.format(calendar.getTime());

        Date mDate = null;
        try {
            mDate = sdf.parse(formattedDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Later dates cannot be picked, so a dob set through this picker lies on or before that
        // day.
        datePicker.setMaxDate(mDate.getTime());

        setupClickListeners();

        // Back pops the fragment back stack and finishes the host activity, leaving the flow;
        // returning true consumes the key so the default Back action does not also run. onResume
        // installs a listener that does the same.
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    getActivity().getSupportFragmentManager().popBackStack();


                    getActivity().finish();


                    return true;

                } else {

                    return false;

                }

            }

        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    getActivity().getSupportFragmentManager().popBackStack();


                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });

    }

}
