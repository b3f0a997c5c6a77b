// Stand-in for GuideView of mreram's ShowCaseView library (served only from JitPack, not a registry here): a
// coach mark - an overlay on the activity's decor view that dims the screen around the target view and shows
// the title and content text centred next to it; a tap dismisses it and tells the listener.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GuideView extends FrameLayout {

    /**
     * Only center is defined in this stub, whereas the library's Gravity also offers auto and
     * places the message according to the value chosen.
     */
    public enum Gravity {
        /** The message is centred on the target. */
        center
    }

    /**
     * Only anywhere is defined in this stub; the library's DismissType has further values, such as
     * outside and targetView.
     */
    public enum DismissType {
        /** Any tap dismisses. */
        anywhere
    }

    public interface GuideListener {
        void onDismiss(View view);
    }

    public static class Builder {

        private final Context context;
        private View targetView;
        private String title;
        private String contentText;
        private int titleTextSize;
        private int contentTextSize;
        private Typeface titleTypeFace;
        private Typeface contentTypeFace;
        private GuideListener guideListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        /** Size in sp. */
        public Builder setTitleTextSize(int size) {
            titleTextSize = size;
            return this;
        }

        /** Size in sp. */
        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setTitleTypeFace(Typeface typeFace) {
            titleTypeFace = typeFace;
            return this;
        }

        public Builder setContentTypeFace(Typeface typeFace) {
            contentTypeFace = typeFace;
            return this;
        }

        /**
         * This stub ignores the gravity, unlike the library, which keeps it to place the message;
         * here onLayout always centres the message on the target's x and puts it below or above
         * the target.
         */
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        /**
         * This stub ignores the dismiss type, unlike the library, which uses it to decide which
         * taps dismiss; here any touch-down dismisses.
         */
        public Builder setDismissType(DismissType dismissType) {
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public GuideView build() {
            GuideView guideView = new GuideView(context, targetView, guideListener);
            guideView.setText(guideView.titleView, title, titleTextSize, titleTypeFace);
            guideView.setText(guideView.contentView, contentText, contentTextSize, contentTypeFace);
            return guideView;
        }
    }

    private final View target;
    private final GuideListener guideListener;
    private final LinearLayout messageView;
    private final TextView titleView;
    private final TextView contentView;
    private final Paint dimPaint = new Paint();
    private final float density;

    private GuideView(Context context, View target, GuideListener guideListener) {
        super(context);
        this.target = target;
        this.guideListener = guideListener;
        density = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0xB3000000);

        int padding = (int) (12 * density);
        int maxWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        messageView = new LinearLayout(context);
        messageView.setOrientation(LinearLayout.VERTICAL);
        messageView.setBackgroundColor(Color.WHITE);
        messageView.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setMaxWidth(maxWidth);
        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setMaxWidth(maxWidth);
        messageView.addView(titleView);
        messageView.addView(contentView);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void setText(TextView view, String text, int size, Typeface typeface) {
        view.setText(text);
        view.setVisibility(text != null ? VISIBLE : GONE);
        if (size > 0) {
            view.setTextSize(size);
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * Adds the guide over the activity's window. Does nothing while it is showing.
     */
    public void show() {
        if (getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the guide and calls the listener with the target view. Does nothing when it is not showing.
     */
    public void dismiss() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (guideListener != null) {
            guideListener.onDismiss(target);
        }
    }

    /**
     * The target's bounds in this view's coordinates.
     */
    private RectF targetRect() {
        if (target == null) {
            return new RectF(0, 0, 0, 0);
        }
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationOnScreen(targetLocation);
        getLocationOnScreen(ownLocation);
        float left = targetLocation[0] - ownLocation[0];
        float top = targetLocation[1] - ownLocation[1];
        return new RectF(left, top, left + target.getWidth(), top + target.getHeight());
    }

    /**
     * Puts the message below the target when the target is in the upper half, else above it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        RectF rect = targetRect();
        int width = messageView.getMeasuredWidth();
        int height = messageView.getMeasuredHeight();
        float gap = 8 * density;
        float x = rect.centerX() - width / 2f;
        float y = rect.centerY() < getHeight() / 2f ? rect.bottom + gap : rect.top - gap - height;
        messageView.setX(Math.max(0, Math.min(x, getWidth() - width)));
        messageView.setY(Math.max(0, Math.min(y, getHeight() - height)));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        RectF rect = targetRect();
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, Math.max(0, rect.top), dimPaint);
        canvas.drawRect(0, Math.min(height, rect.bottom), width, height, dimPaint);
        canvas.drawRect(0, rect.top, Math.max(0, rect.left), rect.bottom, dimPaint);
        canvas.drawRect(Math.min(width, rect.right), rect.top, width, rect.bottom, dimPaint);
        super.dispatchDraw(canvas);
    }

    /**
     * Takes every touch while showing; a tap dismisses.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dismiss();
        }
        return true;
    }
}
