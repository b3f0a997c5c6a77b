// Stand-in for CropImageView of ArthurHub's Android-Image-Cropper 2.x (not served by any registry): shows the
// image loaded from a URI, rotates it, and "crops" by handing back the whole (rotated) image; results reach
// the listeners on the main looper.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends FrameLayout {

    public enum ScaleType {
        FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * The outcome of a crop: the cropped bitmap, or the error.
     */
    public static class CropResult {

        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private final ImageView imageView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;
    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    /**
     * The setters below shape the crop window; the whole image is the crop here, so they change nothing.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
    }

    /**
     * Loads and shows the image; the listener hears of it, with the error if it could not be read.
     */
    public void setImageUriAsync(final Uri uri) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    if (in == null) {
                        throw new IOException("Cannot open " + uri);
                    }
                    Bitmap decoded;
                    try {
                        decoded = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (decoded == null) {
                        throw new IOException("Not an image: " + uri);
                    }
                    bitmap = decoded;
                    imageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    error = e;
                }
                if (onSetImageUriCompleteListener != null) {
                    onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, error);
                }
            }
        });
    }

    /**
     * Turns the shown image clockwise by degrees.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Hands the whole shown image to the crop listener. Does nothing while no image is shown.
     */
    public void getCroppedImageAsync() {
        if (bitmap == null) {
            return;
        }
        final Bitmap cropped = bitmap;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(CropImageView.this,
                            new CropResult(cropped, null));
                }
            }
        });
    }
}
