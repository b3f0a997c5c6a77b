/*
 * Draws a circular progress ring over the image: a light track circle and, on top, an amber arc
 * whose sweep in degrees is read from AppPreferences' count on each draw. onMeasure keeps the view
 * square and onSizeChanged derives the radius used to place the ring. drawUpto is static, so every
 * Circle shares one value.
 */
package com.rentano.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class Circle extends AppCompatImageView {

    private Paint trackPaint;
    private Paint progressPaint;
    private float radius;
    private RectF arcBounds = new RectF();
    int angle;
    static int drawUpto;

    public Circle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Circle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        // Style and colour are each set twice; the later STROKE style and #ffc121 colour win.
        // Stroke width is 3dp in pixels, e.g. 6px at density 2.
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.YELLOW);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3.0f * getResources().getDisplayMetrics().density);
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);
        progressPaint.setColor(Color.parseColor("#ffc121"));


        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3.0f * getResources().getDisplayMetrics().density);
        trackPaint.setStrokeCap(Paint.Cap.SQUARE);
        trackPaint.setColor(Color.parseColor("#d9e6ec"));

    }

    public int getDrawUpto() {
        return drawUpto;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Circle circle = this;
        int startPosition = circle.angle;
        // The sweep starts at 0 degrees, the three o'clock position, and runs clockwise: a count
        // of 90 draws a quarter ring, and 360 or more draws the full ring.
        int angle = AppPreferences.getInstance().getCount();
        // The ring is inset by a third of the radius on each side; for a 300px view the radius is
        // 150, the inset 50, and the bounds run from 50 to 250.
        float arcRadius = radius / 3;
        arcBounds.set(arcRadius, arcRadius,
                2 * radius - arcRadius,
                2 * radius - arcRadius);

        canvas.drawArc(arcBounds, 0, 360, false,
                trackPaint);

        canvas.drawArc(arcBounds, 0, angle, false,
                progressPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the smaller spec size whatever the measure mode, so the view is a square no larger
        // than either bound.
        int circleDimen = Math.min(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));

        setMeasuredDimension(circleDimen, circleDimen);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // onDraw reads this radius; before the first size change it is 0.
        int everything = Math.min(h, w);
        radius = everything/2.0f;
    }

    public void setDrawUpto(int value) {
        drawUpto = value;
    }
}
