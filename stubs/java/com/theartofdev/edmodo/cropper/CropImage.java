// Stand-in for CropImage of ArthurHub's Android-Image-Cropper 2.x (not served by any registry): the picked
// image's URI, the oval mask and the crop screen's result.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public final class CropImage {

    /**
     * The result of the crop screen; no crop screen runs here, so it carries no image.
     */
    public static final class ActivityResult extends CropImageView.CropResult {

        ActivityResult() {
            super(null, null);
        }
    }

    private CropImage() {
    }

    /**
     * The image a pick returned: the gallery's URI, or for a camera shot (no data) the capture file in the
     * external cache directory.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        boolean isCamera = data == null || data.getData() == null
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
        if (!isCamera) {
            return data.getData();
        }
        File dir = context.getExternalCacheDir();
        return dir != null ? Uri.fromFile(new File(dir.getPath(), "pickImageResult.jpeg")) : null;
    }

    /**
     * The bitmap masked to the oval inscribed in it.
     */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * The crop screen's result, or null without data.
     */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? new ActivityResult() : null;
    }
}
