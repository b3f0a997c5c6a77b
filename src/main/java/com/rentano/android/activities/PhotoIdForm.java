/*
 * Builds a form screen from the JSON passed in the intent's "response" extra and, when the
 * "userValues" extra is not empty, fills it from the saved values in that extra. onCreate parses
 * the response, adds one view per field to the container with the field's name as its tag, then
 * looks up the image buttons and wires them, and only after that fills in the saved values. An
 * image goes from the gallery or camera button through a permission check to another activity,
 * then to onActivityResult, which shows the crop layout. The Done button crops, and
 * handleCropResult scales and compresses the image and appends its bytes to the shared
 * ObservableState singleton. Chunks in that singleton are cleared when the screen is created and
 * when the user removes the images.
 */
package com.rentano.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudinary.android.MediaManager;
import com.rentano.android.R;
import com.rentano.android.utils.FormViewBuilder;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.ObservableState;
import com.rentano.android.utils.RentanoUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own CropImageView for load and crop events, and observes ObservableState from
 * onCreate until onDestroy, although update does nothing.
 */
public class PhotoIdForm extends Activity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener, Observer {
    /**
     * Parsed "response" extra; its "form" object supplies the label, fields, form_action, name,
     * success_message, review_message and under_review, and its top level supplies status and
     * message.
     */
    JSONObject response;
    /**
     * Each generated field view in container is found later by findViewWithTag using the field's
     * "name".
     */
    LinearLayout container, blankLayout;

    /**
     * Hidden when a picture source is chosen or when blankLayout is tapped; it is also passed to
     * each image upload view.
     */
    FrameLayout selectPictureDialog;

    /**
     * Only one removeFrontImageButton exists, and it is shared by every image field on the form.
     */
    TextView galleryButton, cameraButton, removeFrontImageButton, doneButton, cancelButton;
    /**
     * Points to the checkbox created last, because each checkbox field overwrites it.
     */
    CheckBox lastCheckBox;
    /**
     * Assigned to this in onCreate, before setupImageButtons; the permission calls and Picasso use
     * it.
     */
    Activity hostActivity;
    /**
     * These codes belong to startActivityForResult; the permission requests use the separate codes
     * 10 (gallery) and 20 (camera).
     */
    int galleryRequestCode = 123, cameraRequestCode = 2;
    /**
     * Stays null unless the "userValues" extra is a non-empty string that parses as JSON.
     */
    JSONObject userValues = null;
    String placeholderText = "";
    RelativeLayout verificationDoneLayout, cropLayout;
    ImageView rotateButton, closePhoneErrorButton;
    RelativeLayout phoneErrorLayout;
    TextView errorText;
    /**
     * Static, so the one flag is shared by every instance. onResume reads it, finishes the
     * activity and resets it, so a true value acts on a single resume only.
     */
    public static boolean finishOnResume = false;

    private CropImageView cropImageView;

    // Picasso keeps targets weakly, so pending ones are held here until they finish.
    private final List<Target> imageTargets = new ArrayList<>();

    //get temp image in cache directory
    public static Uri getTempImageUri(Context context) {
        // getExternalCacheDir returns null when external storage is not available, and in that
        // case no URI is produced.
        File tempDir = context.getExternalCacheDir();
        if (tempDir != null) {
            // The file name is fixed, so each camera capture overwrites the previous temporary
            // image.
            File tempFile = new File(tempDir.getPath(), "pickImageResult.jpeg");
            return Uri.fromFile(tempFile);
        } else return null;
    }

    /**
     * Does nothing when the crop reports an error. On success the bitmap is shown in the image
     * field whose tag matches the label held by ObservableState, and its bytes are stored as one
     * more chunk.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            Bitmap bmap;
            // An oval crop shape is turned into an oval bitmap before scaling; every other shape
            // keeps the rectangle.
            if (cropImageView.getCropShape() == CropImageView.CropShape.OVAL) {
                bmap = CropImage.toOvalBitmap(result.getBitmap());
            } else {
                bmap = result.getBitmap();
            }

            // The longer side becomes 600 px: a 1200x800 crop becomes 600x400, and a 300x200 crop
            // is enlarged to 600x400.
            bmap = scaleBitmap(bmap, 600);
            byte[] bitmapData = compressBitmap(bmap);
            // addChunk appends, so two crops in a row leave two chunks until the remove button
            // clears them.
            ObservableState.getInstance().addChunk(bitmapData);
            Log.e("count bitmap", "***************" + ObservableState.getInstance().getChunks().size());

            // If no view carries the current label as its tag, selectedView is null and the next
            // line throws.
            View selectedView = container.findViewWithTag(ObservableState.getInstance().getLabel());
            ImageView plusButton = (ImageView) selectedView.findViewById(R.id.photoviewFront);
            ImageView frontAddedButton = (ImageView) selectedView.findViewById(R.id.frontAdd);
            ProgressBar progressBar = (ProgressBar) selectedView.findViewById(R.id.frontImageLoader);
            plusButton.setImageBitmap(bmap);
            // The photo view stops taking clicks once it holds an image; clearImageFields makes it
            // clickable again.
            plusButton.setClickable(false);
            plusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            frontAddedButton.setVisibility(View.GONE);
            removeFrontImageButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after hostActivity, galleryButton and cameraButton are assigned, as onCreate does;
     * both buttons need storage and camera permission before they open anything.
     */
    private void setupImageButtons() {
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // both permissions are granted: -1 or -2 leads to the request below.
                int permission = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                        ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.CAMERA);

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, Manifest.permission.CAMERA)) {
                        // Request code 10 makes onRequestPermissionsResult open the gallery
                        // chooser once the permission is granted.
                        ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 10);
                    } else {
                        ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 10);
                    }
                } else {
                    selectPictureDialog.setVisibility(View.GONE);
                    Intent pickerIntent = new Intent();
                    pickerIntent.setType("image/*");
                    pickerIntent.setAction(Intent.ACTION_GET_CONTENT);

                    // The picked image comes back to onActivityResult under galleryRequestCode
                    // (123).
                    startActivityForResult(Intent.createChooser(pickerIntent, "Select Picture"), galleryRequestCode);
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permission = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                        ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.CAMERA);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 20);
                    } else {
                        // Request code 20 makes onRequestPermissionsResult start the camera once
                        // the permission is granted.
                        ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 20);
                    }
                } else {
                    // The camera writes the photo to the fixed temporary file in the external
                    // cache; getTempImageUri returns null when that cache directory is missing.
                    Uri imageUri = getTempImageUri(hostActivity);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, cameraRequestCode);
                    selectPictureDialog.setVisibility(View.GONE);
                }
            }
        });
    }

    //convert dp to px
    public int dpToPx(int dp, Context context) {
        // Truncates toward zero: 40 dp at density 2.75 gives 110 px, and at density 1.5 it gives
        // 60 px.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density);
    }

    //scale bitmap so that its longer side is maxSize
    public Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        // The width/height ratio decides which side is pinned to maxSize; the other side is scaled
        // to keep the aspect ratio.
        float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        int mWidth;
        int mHeight;

        // Landscape: for 1200x800 the ratio is 1.5, so the result is 600x400.
        if (ratio > 1) {
            mWidth = maxSize;
            mHeight = (int) (maxSize / ratio);
        } else {
            mWidth = (int) (ratio * maxSize);
            mHeight = maxSize;
        }

        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
        return newBitmap;
    }

    //set toolbar
    public void setupToolbar() {
        // The page title comes from form.label; if it is missing, the exception is logged and the
        // title stays as the layout sets it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.photoIdForm);
        TextView pageHeaderTitle = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        try {
            pageHeaderTitle.setText(response.getJSONObject("form").getString("label"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImageView leftIcon = (ImageView) toolbar.findViewById(R.id.left_side_img);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same path as the system back key, so the right-slide exit animation in
                // onBackPressed also runs.
                onBackPressed();
            }
        });
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {

    }

    /**
     * Called when the getCroppedImageAsync call made by the Done button finishes.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        handleCropResult(result);
    }

    //load the user's saved image into the image field with the given name
    public void loadImageIntoView(String imageName, int imageIndex) {
        try {
            Log.e("first", "**********************");
            // buildImageUrl turns the stored path into the URL to load; its first argument is
            // always 1 here.
            String userPhotoUrl = RentanoUtils.buildImageUrl(1, userValues.getJSONArray("images").getJSONObject(imageIndex).getString("path"));
            View selectedView = container.findViewWithTag(imageName);
            final ImageView imageView = (ImageView) selectedView.findViewById(R.id.photoviewFront);
            final ImageView frontAddedButton = (ImageView) selectedView.findViewById(R.id.frontAdd);
            final ProgressBar progressBar = (ProgressBar) selectedView.findViewById(R.id.frontImageLoader);
            // The spinner shows and the view is disabled until Picasso calls one of the callbacks
            // below.
            progressBar.setVisibility(View.VISIBLE);
            imageView.setEnabled(false);
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Dropping the target from imageTargets once it has fired lets it be
                    // collected.
                    imageTargets.remove(this);
                    imageView.setEnabled(true);
                    imageView.setImageBitmap(bitmap);
                    // The downloaded bitmap is compressed as it is, without the 600 px scaling
                    // that handleCropResult applies.
                    byte[] bitmapData = compressBitmap(bitmap);
                    ObservableState.getInstance().addChunk(bitmapData);
                    progressBar.setVisibility(View.GONE);
                    frontAddedButton.setVisibility(View.GONE);
                    removeFrontImageButton.setVisibility(View.VISIBLE);
                    imageView.setClickable(false);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // The fallback image URL comes from the Cloudinary MediaManager; the plus icon
                    // stays visible because only a successful load hides it.
                    String imageUrl = MediaManager.get().url().generate("10_kmoi3u.jpg");
                    imageTargets.remove(this);
                    RentanoUtils.loadBlurredImage(imageView, imageUrl, PhotoIdForm.this);
                    imageView.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Adding the target to the list before the load starts means Picasso's weak reference
            // is never the only one.
            imageTargets.add(target);
            Picasso.with(hostActivity).load(userPhotoUrl).into(target);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //parse json array and dynamically add it to the form
    public void createFormFields(JSONArray fieldsArray) {
        try {
            for (int i = 0; i < fieldsArray.length(); i++) {
                JSONObject fieldObject = fieldsArray.getJSONObject(i);
                JSONObject validation;
                // "text" is editable and "label" is added as a disabled field, but both read the
                // optional validation object in the same way.
                if (fieldObject.getString("type").equals("text")) {
//                    get validation map from json object
                    if (fieldObject.has("validation")) {
                        validation = fieldObject.getJSONObject("validation");
                    } else {
                        validation = null;
                    }
                    Log.e("Validation", "***************************" + validation);
                    FormViewBuilder.getInstance().addTextField(this, container,
                            fieldObject.getString("label"), dpToPx(40, this),
                            fieldObject.getString("name"), validation);
                } else if (fieldObject.getString("type").equals("label")) {
                    if (fieldObject.has("validation")) {
                        validation = fieldObject.getJSONObject("validation");
                    } else {
                        validation = null;
                    }
                    Log.e("Validation", "***************************" + validation);
                    FormViewBuilder.getInstance().addDisabledTextField(this, container,
                            fieldObject.getString("label"), dpToPx(40, this),
                            fieldObject.getString("name"), validation);
                } else if (fieldObject.getString("type").equals("select")) {
                    // The dropdown gets the whole field object, so its options are read from the
                    // field itself.
                    FormViewBuilder.getInstance().addDropdownField(this, container,
                            fieldObject.getString("label"), dpToPx(40, this),
                            fieldObject.getString("name"), fieldObject);
                } else if (fieldObject.getString("type").equals("textarea")) {
//                    get validation map from json object
                    if (fieldObject.has("validation")) {
                        validation = fieldObject.getJSONObject("validation");
                    } else {
                        validation = null;
                    }

                    FormViewBuilder.getInstance().addTextArea(this, container,
                            fieldObject.getString("label"), dpToPx(100, this),
                            fieldObject.getString("name"), validation);
                } else if (fieldObject.getString("type").equals("labeltextarea")) {
                    if (fieldObject.has("validation")) {
                        validation = fieldObject.getJSONObject("validation");
                    } else {
                        validation = null;
                    }

                    FormViewBuilder.getInstance().addDisabledTextArea(this, container,
                            fieldObject.getString("label"), dpToPx(100, this),
                            fieldObject.getString("name"), validation);
                } else if (fieldObject.getString("type").equals("textarea")) {
//                    get validation map from json object
                    if (fieldObject.has("validation")) {
                        validation = fieldObject.getJSONObject("validation");
                    } else {
                        validation = null;
                    }

                    FormViewBuilder.getInstance().addTextArea(this, container,
                            fieldObject.getString("label"), dpToPx(100, this),
                            fieldObject.getString("name"), validation);
                } else if (fieldObject.getString("type").equals("button")) {
                    // The button gets the whole fields array and the form's form_action, name and
                    // success_message; a missing key throws and ends the loop.
                    FormViewBuilder.getInstance().addButton(this, container,
                            fieldObject.getString("label"), dpToPx(48, this),
                            fieldObject.getString("name"), fieldsArray,
                            response.getJSONObject("form").getString("form_action"),
                            response.getJSONObject("form").getString("name"),
                            response.getJSONObject("form").getString("success_message"));
                } else if (fieldObject.getString("type").equals("checkbox")) {
                    FormViewBuilder.getInstance().addCheckBox(this, container,
                            fieldObject.getString("label"), dpToPx(54, this),
                            fieldObject.getString("name"), fieldsArray,
                            fieldObject.getString("name"),
                            response.getJSONObject("form").getString("name"));
                    // Overwritten for each checkbox, so after the loop it holds the checkbox that
                    // came last in the array.
                    lastCheckBox = (CheckBox) container.findViewWithTag(fieldObject.getString("name"));

                } else if (fieldObject.getString("type").equals("image")) {

                    // The image upload view shares selectPictureDialog, which holds the gallery
                    // and camera choices.
                    FormViewBuilder.getInstance().addImageUploadView(this,
                            fieldObject.getString("name"), container,
                            fieldObject.getString("label"), this.selectPictureDialog);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //get byte array from bitmap
    public byte[] compressBitmap(Bitmap bmap) {
        // An empty array is returned when compressing fails. PNG is lossless, so the quality value
        // 10 has no effect on the output.
        byte[] data = new byte[0];
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmap.compress(Bitmap.CompressFormat.PNG, 10, bos);
            data = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context before the activity attaches lets LocaleHelper control which
        // locale's resources this screen uses.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Shows a full-width dialog at the bottom of the screen with form.review_message in a WebView
     * and a support link. Closing it also leaves the activity. It is only shown from onCreate,
     * when the saved values are unverified and the form is under review.
     */
    public void showVerificationDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.waiting_form_layout, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        verificationDoneLayout = (RelativeLayout) dialog.findViewById(R.id.layout_verification_done);
        final TextView messageText = (TextView) dialog.findViewById(R.id.tv_message);
        final WebView webViewMessage = (WebView) dialog.findViewById(R.id.webViewMessage);
        try {
            // loadData treats the content like a URL, so '%' would begin an escape and '#' would
            // cut the rest off as a fragment; encoding them as %25 and %23 keeps the HTML whole.
            webViewMessage.loadData(response.getJSONObject("form").getString("review_message").replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SpannableString ss = new SpannableString(getString(R.string.DOCUMENT_UNDER_VERIFICATION));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens a support request with the subject "Profile" through the Zendesk SDK.
                BaseZendeskFeedbackConfiguration configuration = new BaseZendeskFeedbackConfiguration() {
                    @Override
                    public String getRequestSubject() {
                        // Subject of the support request
                        return "Profile";
                    }
                };
                // Start the Zendesk Request UI
                ContactZendeskActivity.startActivity(PhotoIdForm.this, configuration);
                try {
                    // The event name uses the upper-cased form name: a form named "photo_id" logs
                    // "Ticket_Raised_PHOTO_ID".
                    RentanoUtils.trackCustomEvent("Ticket_Raised_" + response.getJSONObject("form").getString("name").toUpperCase(), PhotoIdForm.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.tooltip_background));
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        // Only the last 22 characters of the localized string become clickable; a string shorter
        // than 22 characters would make setSpan throw.
        ss.setSpan(clickableSpan, ss.length() - 22, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#6f28ff"));
        ss.setSpan(foregroundColorSpan, 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.setText(ss, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView never passes taps to the ClickableSpan.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        verificationDoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first and then going back closes the dialog and the form together.
                dialog.dismiss();
                PhotoIdForm.this.onBackPressed();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the release of the back key keeps the dialog open on back; the press
                // and all other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    return true;
                } else {
                    Log.e("dialog false", "************************");
                    return false;
                }

            }
        });
        dialog.setCancelable(true);
        // Together with the key listener, tapping verificationDoneLayout is the only way to close
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The cursors are hidden after the dialog is shown, so the text fields behind it show no
        // blinking caret.
        disableTextCursors();
    }

    //fill field values from the user's saved values
    public void fillFieldValues(JSONArray fieldsArray) {
        Log.e("drawDisable", "********" + fieldsArray.toString());
        for (int i = 0; i < fieldsArray.length(); i++) {
            try {
                JSONObject fieldObject = fieldsArray.getJSONObject(i);
                if (fieldObject.getString("type").equals("text")) {
                    TextView mEditText = (TextView) container.findViewWithTag(fieldObject.getString("name"));
                    // A text field with no saved value under its own name falls back to the
                    // generic "value" key.
                    if (userValues.has(fieldObject.getString("name"))) {
                        mEditText.setText(userValues.getString(fieldObject.getString("name")));
                    } else {
                        mEditText.setText(userValues.getString("value"));
                    }

                }
                if (fieldObject.getString("type").equals("textarea")) {
                    TextView mEditText = (TextView) container.findViewWithTag(fieldObject.getString("name"));
                    mEditText.setText(userValues.getString(fieldObject.getString("name")));
                }

                if (fieldObject.getString("type").equals("label")) {
                    // "label" and "labeltextarea" fields are cast to EditText, while text,
                    // textarea and select fields are only assumed to be TextViews.
                    EditText mEditText = (EditText) container.findViewWithTag(fieldObject.getString("name"));
                    mEditText.setText(userValues.getString(fieldObject.getString("name")));
                }
                if (fieldObject.getString("type").equals("labeltextarea")) {
                    EditText mEditText = (EditText) container.findViewWithTag(fieldObject.getString("name"));
                    mEditText.setText(userValues.getString(fieldObject.getString("name")));
                }
                if (fieldObject.getString("type").equals("select")) {
                    TextView mEditText = (TextView) container.findViewWithTag(fieldObject.getString("name"));
                    mEditText.setText(userValues.getString(fieldObject.getString("name")));
                }
                if (fieldObject.getString("type").equals("checkbox")) {
                    CheckBox mEditText = (CheckBox) container.findViewWithTag(fieldObject.getString("name"));
                    // Only the exact string "true" checks the box; any other value leaves it as it
                    // is, and nothing here unchecks it.
                    if (userValues.getString(fieldObject.getString("name")).equals("true")) {
                        mEditText.setChecked(true);
                    }

                }
                if (fieldObject.getString("type").equals("image")) {
                    if (userValues.has("images")) {
                        // Image fields take entries of the images array in the order they appear:
                        // the first image field loads images[0] and the second images[1].
                        // imageIndex is never reset, so a second call would keep counting.
                        loadImageIntoView(fieldObject.getString("name"), imageIndex);
                        imageIndex++;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //hide the cursor of the text fields
    public void disableTextCursors() {
        try {
            JSONArray fieldsArray = response.getJSONObject("form").getJSONArray("fields");
            for (int i = 0; i < fieldsArray.length(); i++) {
                JSONObject fieldObject = fieldsArray.getJSONObject(i);
                if (fieldObject.getString("type").equals("text")) {
                    EditText photoView = (EditText) container.findViewWithTag(fieldObject.getString("name"));
                    photoView.setCursorVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index into userValues.images of the next saved image to load; fillFieldValues advances it.
     */
    int imageIndex = 0;

    //remove all selected images
    public void clearImageFields(JSONArray fieldsArray) {
        for (int i = 0; i < fieldsArray.length(); i++) {
            try {
                JSONObject fieldObject = fieldsArray.getJSONObject(i);
                if (fieldObject.getString("type").equals("image")) {
                    if (ObservableState.getInstance().getChunks().size() > 0) {
                        View selectedView = container.findViewWithTag(fieldObject.getString("name"));
                        ImageView photoView = (ImageView) selectedView.findViewById(R.id.photoviewFront);
                        ImageView plusButton = (ImageView) selectedView.findViewById(R.id.frontAdd);
                        plusButton.setVisibility(View.VISIBLE);
                        Log.e("Photo is", "********************" + ObservableState.getInstance().getChunks().toString());
                        photoView.setImageBitmap(null);
                        photoView.setClickable(true);
                        removeFrontImageButton.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode == this.galleryRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (imageReturnedIntent != null) {
                    try {
                        cropLayout.setVisibility(View.VISIBLE);
                        // CropImage works out the picked image's URI from the returned intent, and
                        // the crop view loads it off the main thread.
                        Uri imageUri = CropImage.getPickImageResultUri(PhotoIdForm.this, imageReturnedIntent);
                        cropImageView.setImageUriAsync(imageUri);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled gallery pick only shows a toast; the crop layout stays hidden.
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }

        // Unlike the gallery branch, this one does not require a returned intent, because the
        // camera writes to the EXTRA_OUTPUT file.
        if (requestCode == this.cameraRequestCode && resultCode == Activity.RESULT_OK) {
            try {
                cropLayout.setVisibility(View.VISIBLE);
                Uri imageUri = CropImage.getPickImageResultUri(hostActivity, imageReturnedIntent);
                cropImageView.setImageUriAsync(imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // result of the crop activity
        if (requestCode == 203) {
            // The returned intent is unpacked into a CropResult and goes through the same handling
            // as an in-place crop.
            handleCropResult(CropImage.getActivityResult(imageReturnedIntent));
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the transition override afterwards makes
        // it slide out to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_photo_id_form);
        /*Set page transition*/
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            RentanoUtils.setStatusBarColor(this, R.color.white);
            // ObservableState is a singleton, so chunks left over from an earlier screen would
            // otherwise be counted as this form's images.
            ObservableState.getInstance().clearChunks();
            this.container = (LinearLayout) findViewById(R.id.container);
            this.blankLayout = (LinearLayout) findViewById(R.id.blankLayout);
            // The "response" extra is required; a missing or invalid value throws and skips the
            // rest of this block.
            response = new JSONObject(getIntent().getStringExtra("response"));
            Log.e("Form Response", "**********************" + response.toString());
            selectPictureDialog = (FrameLayout) findViewById(R.id.selectPictureDialog);
            phoneErrorLayout = (RelativeLayout) findViewById(R.id.phoneErrorLayout);
            errorText = (TextView) findViewById(R.id.errorText);
            cropImageView = (CropImageView) findViewById(R.id.cropImageView);
            cropImageView.setOnSetImageUriCompleteListener(this);
            cropImageView.setOnCropImageCompleteListener(this);
            rotateButton = (ImageView) findViewById(R.id.img_rotation);
            cropLayout = (RelativeLayout) findViewById(R.id.layout_crop_image);
            closePhoneErrorButton = (ImageView) findViewById(R.id.closePhoneErrorPopup);
            doneButton = (TextView) findViewById(R.id.tv_done);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropLayout.setVisibility(View.GONE);
                    // Hides the cropper at once; the crop result arrives later in
                    // onCropImageComplete.
                    cropImageView.getCroppedImageAsync();
                }
            });
            // Status 99 shows the error banner with the response's message, while the form is
            // still built below it.
            if (response.getInt("status") == 99) {
                phoneErrorLayout.setVisibility(View.VISIBLE);
                errorText.setText(response.getString("message"));
            }
            cancelButton = (TextView) findViewById(R.id.tv_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropLayout.setVisibility(View.GONE);
                }
            });
            rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rotate the image in the cropper by 90 degrees
                    cropImageView.rotateImage(90);
                }
            });

            // Set before setupImageButtons, whose permission checks need it.
            hostActivity = this;
            createFormFields(response.getJSONObject("form").getJSONArray("fields"));
            galleryButton = (TextView) findViewById(R.id.galleryButton);
            cameraButton = (TextView) findViewById(R.id.cameraButton);
            removeFrontImageButton = (TextView) findViewById(R.id.removeFrontImage);

            // Whatever the checkbox field created last received while it was built, it starts
            // unchecked; fillFieldValues can check it again below.
            if (lastCheckBox != null) {
                lastCheckBox.setChecked(false);
            }
            ObservableState.getInstance().addObserver(this);

            // The "userValues" extra must be present, since a null value would throw here; an
            // empty string means there are no saved values, and the fields stay blank.
            if (!getIntent().getStringExtra("userValues").equals("")) {
                try {
                    userValues = new JSONObject(getIntent().getStringExtra("userValues"));
                    if (!userValues.isNull("isVerified")) {
                        // The review dialog appears only when isVerified is the string "0" and
                        // form.under_review is 1.
                        if (userValues.getString("isVerified").equals("0") && response.getJSONObject("form").getInt("under_review") == 1) {
                            showVerificationDialog();
                        }
                    }
                    Log.e("User data", "*******************" + userValues.toString());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            setupImageButtons();

            // Runs after removeFrontImageButton has been looked up, because successful image loads
            // make that button visible.
            if (!getIntent().getStringExtra("userValues").equals("")) {
                fillFieldValues(response.getJSONObject("form").getJSONArray("fields"));

            }

            RentanoUtils.setMiuiDarkStatusBar(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set outside the try: blankLayout is found before response is parsed, so this listener is
        // wired even when parsing fails.
        blankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPictureDialog.setVisibility(View.GONE);
            }
        });
        try {
            if (removeFrontImageButton != null) {
                removeFrontImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The views are cleared before the chunks, because clearImageFields
                            // resets views only while chunks exist.
                            clearImageFields(response.getJSONObject("form").getJSONArray("fields"));
                            ObservableState.getInstance().clearChunks();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        closePhoneErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneErrorLayout.setVisibility(View.GONE);
            }
        });

        setupToolbar();

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("on pose", "***************************************");
    }

    @Override
    protected void onDestroy() {
        // Removing the observer stops the ObservableState singleton from keeping a reference to
        // the destroyed activity.
        ObservableState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10:
                // Only the first requested permission is checked here. This result, requested by
                // the gallery button, opens the gallery chooser.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectPictureDialog.setVisibility(View.GONE);
                    Intent pickerIntent = new Intent();
                    pickerIntent.setType("image/*");
                    pickerIntent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(Intent.createChooser(pickerIntent, "Select Picture"), galleryRequestCode);
                } else {
                    Toast.makeText(hostActivity, "Allow Permission", Toast.LENGTH_SHORT).show();
                }
                break;
            case 20:
                // On approval this starts the camera directly; a denied camera request does
                // nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectPictureDialog.setVisibility(View.GONE);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, cameraRequestCode);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // When finishOnResume was set, the screen closes as soon as it comes back to the
        // foreground, and the flag is cleared at the same time.
        super.onResume();
        if(finishOnResume){
            finish();
            finishOnResume=false;
        }

    }
}
