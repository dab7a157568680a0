/*
 * Fills the view with vertical and horizontal lines spaced gridSpacing pixels apart, all drawn in
 * one drawLines call with a shared paint. Color, thickness and spacing come from attributes, and
 * color and thickness can be changed later through setters that refresh the paint.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.rallerex.vyprvpn.app.R;

/**
 * View that draws an evenly spaced grid of lines.
 */
@SuppressWarnings("unused")
public class EmptyGraphView extends View {
    private Paint linePaint;

    private int lineColor = Color.GRAY;
    private float lineThickness = 2f;
    /**
     * Distance between lines in pixels, set only from attributes; it must be positive for the
     * loops in onDraw to end.
     */
    private float gridSpacing = 10f;

    public EmptyGraphView(Context context) {
        super(context);
        init(null, 0);
    }

    public EmptyGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public EmptyGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.EmptyGraphView, defStyle, 0);
        lineColor = a.getColor(
                0,
                lineColor);
        lineThickness = a.getDimension(
                2,
                lineThickness);
        gridSpacing = a.getDimension(
                1,
                gridSpacing);

        a.recycle();

        // Use a new paint
        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        updatePaint();
    }

    /**
     * Copies the fields into the paint; new values show at the next draw.
     */
    private void updatePaint() {
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineThickness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Four floats (x0, y0, x1, y1) per line, sized for ceil(width / gridSpacing) vertical
        // lines plus ceil(height / gridSpacing) horizontal ones, the counts the loops below
        // produce.
        float coordinates[] =
                new float[(int) ((Math.ceil(width / gridSpacing) + Math.ceil(height / gridSpacing)) * 4)];

        int n = 0;

        // x is advanced before use, so no line is drawn at x = 0 and the last one sits at the
        // first step at or past the width: width 100 with spacing 30 gives lines at 30, 60, 90 and
        // 120, the four that ceil(100 / 30) predicts.
        for (float x = 0; x < width;) {
            x += gridSpacing;
            coordinates[n * 4] = x;
            coordinates[n * 4 + 1] = 0;
            coordinates[n * 4 + 2] = x;
            coordinates[n * 4 + 3] = height;
            n++;
        }

        // Horizontal lines follow the vertical ones in the same array and are spaced the same way.
        for (float y = 0; y < height;) {
            y += gridSpacing;
            coordinates[n * 4] = 0;
            coordinates[n * 4 + 1] = y;
            coordinates[n * 4 + 2] = width;
            coordinates[n * 4 + 3] = y;
            n++;
        }

        canvas.drawLines(coordinates, linePaint);
    }

    /**
     * Get color of the lines.
     */
    public int getLineColor() {
        return lineColor;
    }

    /**
     * Set color of the lines.
     *
     * @param value Desired color of lines in view
     */
    public void setLineColor(@ColorInt int value) {
        lineColor = value;
        updatePaint();
    }

    /**
     * Get thickness of the lines.
     */
    public float getLineThickness() {
        return lineThickness;
    }

    /**
     * Set thickness of the lines.
     *
     * @param value Desired thickness of lines in view
     */
    public void setLineThickness(float value) {
        lineThickness = value;
        updatePaint();
    }
}
