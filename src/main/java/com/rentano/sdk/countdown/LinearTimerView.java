/*
 * Draws a white 8 px stroked arc that starts at the top and sweeps clockwise by progress times 360
 * degrees, and is redrawn whenever setProgress is called.
 */
package com.rentano.sdk.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circle whose arc grows with the progress CountdownTimer reports.
 */
public class LinearTimerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public LinearTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.WHITE);
    }

    /**
     * Fraction from 0 to 1 of the circle drawn.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 8 px inset keeps the stroke inside the view. Progress 0.25 sweeps 90 degrees, from
        // -90 (the top) to the right side.
        bounds.set(8, 8, getWidth() - 8, getHeight() - 8);
        canvas.drawArc(bounds, -90, 360 * progress, false, paint);
    }
}
