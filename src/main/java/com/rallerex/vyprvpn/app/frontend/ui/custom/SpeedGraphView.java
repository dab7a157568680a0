/*
 * Draws a scrolling bar chart of download and upload speeds over a grid, with background and grid
 * colors that follow the connection state. A repeating one-second animator drives a horizontal
 * offset from 0 to 100, and each time its value wraps round, onDraw appends the pending sample (or
 * a zero sample) and drops the oldest one once the list is large enough. Samples are sorted into
 * connected and disconnected segment arrays so the two states draw with different paints. When the
 * largest speed exceeds the view height, a second animator eases verticalScale toward a value that
 * makes the tallest bar fit. Callers set pendingSample and call setConnected, and the view takes
 * the sample only at the next wrap.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import com.rallerex.vyprvpn.app.R;

/**
 * The view is its own listener for the scrolling animator, so each animation frame updates
 * animationProgress and requests a redraw.
 */
public class SpeedGraphView extends View implements ValueAnimator.AnimatorUpdateListener {
    private Paint primaryLinePaint;
    private Paint primaryFillPaint;
    private Paint secondaryLinePaint;
    private Paint secondaryFillPaint;
    private Paint gridPaintDisconnected;
    private Paint gridPaintConnected;
    private ValueAnimator animator;
    /**
     * Picks the background and grid paint, and is stamped into the zero samples that onDraw adds
     * when no real sample is waiting.
     */
    private boolean connected;

    /*
     * lower lines are samples taken while disconnected, upper lines while connected
     */
    private float[] lowerLinesPrimary;
    /**
     * Each array holds line segments as four floats (x0, y0, x1, y1), the layout Canvas.drawLines
     * expects; a sample's slot stays zero in the arrays for the other state.
     */
    private float[] lowerLinesSecondary;
    private float[] upperLinesPrimary;
    private float[] upperLinesSecondary;

    /**
     * Read and cleared at the next animator wrap, so if it is set more than once between wraps,
     * only the last value is drawn.
     */
    public Sample pendingSample;

    /*
     * configurable
     */
    private int primaryLineColor = Color.RED;
    private int secondaryLineColor = Color.BLUE;
    private int primaryFillColor = Color.RED;
    private int secondaryFillColor = Color.BLUE;
    private int gridColorDisconnected = Color.GRAY;
    private int gridColorConnected = Color.GRAY;
    private int gridStrokeWidth = 2;
    private int gridSpacing = 50;
    private float lineStrokeWidth = 10;
    private int backgroundColorDisconnected = Color.LTGRAY;
    private int backgroundColorConnected = Color.DKGRAY;

    private List<Sample> samples;
    /**
     * maxValue is recomputed on every draw as the largest download or upload speed; verticalScale
     * converts speed units to pixels and starts at 1.
     */
    float maxValue, verticalScale;
    float animationProgress;
    /**
     * Stays 0 until the first draw, because the width it is derived from is not known at
     * construction.
     */
    private int maxSamples = 0;

    /**
     * A wrap is detected when the new progress value is lower than this one.
     */
    private float lastProgress = 0;
    /**
     * Stops a new scale animation from starting while one is still running.
     */
    boolean isScaleAnimating = false;

    public SpeedGraphView(Context context) {
        super(context);
        samples = new ArrayList<>();
        verticalScale = 1f;
        animationProgress = 0;
        initAttributes(null, 0);
    }

    public SpeedGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        samples = new ArrayList<>();
        verticalScale = 1f;
        animationProgress = 0;
        initAttributes(attrs, 0);
    }

    public SpeedGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        samples = new ArrayList<>();
        verticalScale = 1f;
        animationProgress = 0;
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * Overrides the field defaults with styled attributes, builds the paints, and creates and
     * starts the scrolling animator only if none exists yet.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SpeedGraphView, defStyle, 0);

        // Attributes are read by position in the SpeedGraphView styleable array; the current field
        // value is the fallback when the attribute is absent.
        primaryLineColor = a.getColor(
                6, primaryLineColor);
        secondaryLineColor = a.getColor(
                10, secondaryLineColor);
        primaryFillColor = a.getColor(
                3, primaryFillColor);
        secondaryFillColor = a.getColor(
                5, secondaryFillColor);

        // The float default is truncated to an int only for the fallback, and the result is
        // rounded to whole pixels.
        lineStrokeWidth = a.getDimensionPixelSize(
                1, (int) lineStrokeWidth);

        gridStrokeWidth = a.getDimensionPixelSize(
                9, gridStrokeWidth);

        gridSpacing = a.getDimensionPixelSize(
                8, gridSpacing);

        gridColorDisconnected = a.getColor(
                7, gridColorDisconnected);

        backgroundColorDisconnected = a.getColor(
                0, backgroundColorDisconnected);

        backgroundColorConnected = a.getColor(
                2, backgroundColorConnected);

        gridColorConnected = a.getColor(
                4, gridColorConnected);

        // Must come after every read, since the TypedArray cannot be used once recycled.
        a.recycle();

        // Set up the paints
        primaryLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        primaryFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaintDisconnected = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaintConnected = new Paint(Paint.ANTI_ALIAS_FLAG);
        primaryLinePaint.setStyle(Paint.Style.FILL);
        secondaryLinePaint.setStyle(Paint.Style.FILL);
        gridPaintDisconnected.setStyle(Paint.Style.FILL);
        gridPaintConnected.setStyle(Paint.Style.FILL);
        primaryLinePaint.setColor(primaryLineColor);
        secondaryLinePaint.setColor(secondaryLineColor);
        primaryFillPaint.setColor(primaryFillColor);
        secondaryFillPaint.setColor(secondaryFillColor);
        // For drawLines the stroke width sets the bar thickness, so the fill paints get the same
        // width to keep connected and disconnected bars equally wide.
        primaryLinePaint.setStrokeWidth(lineStrokeWidth);
        secondaryLinePaint.setStrokeWidth(lineStrokeWidth);
        primaryFillPaint.setStrokeWidth(lineStrokeWidth);
        secondaryFillPaint.setStrokeWidth(lineStrokeWidth);
        gridPaintDisconnected.setColor(gridColorDisconnected);
        gridPaintDisconnected.setStrokeWidth(gridStrokeWidth);
        gridPaintConnected.setColor(gridColorConnected);
        gridPaintConnected.setStrokeWidth(gridStrokeWidth);
        if (animator == null) {
            // Runs 0 to 100 each second and restarts, so bars slide one slot (2 × lineStrokeWidth)
            // left per cycle; with a width of 10, progress 50 shifts them 10 px.
            animator = ValueAnimator.ofFloat(0, 100);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.setBackgroundColor(connected ? backgroundColorConnected : backgroundColorDisconnected);
        // The restarting animator makes progress fall, for example from 98.7 to 1.2, so this
        // branch runs about once per cycle.
        if (animationProgress < lastProgress) {
            if (pendingSample != null) {
                samples.add(pendingSample);
                pendingSample = null;
            } else {
                // A zero sample keeps the chart scrolling when no data arrived, tagged with the
                // current connection state.
                samples.add(new Sample(0, 0, connected));
            }
            // No trimming happens before the first draw sets maxSamples; with a width of 1080 and
            // a stroke width of 10, maxSamples is 114 and one sample is dropped per add once the
            // list holds 57.
            if (maxSamples > 0 && (samples.size() * 2) >= maxSamples)
                samples.remove(0);
        }
        lastProgress = animationProgress;
        int width = getWidth();
        int height = getHeight();
        // Four floats per grid line, vertical lines first, then horizontal ones.
        float [] gridLines = new float[4 * (int) (Math.ceil(width / gridSpacing) + Math.ceil(height / gridSpacing) + 2)];
        int gridLineCounter = 0;
        // x grows before it is stored, so the first vertical line sits at gridSpacing rather than
        // 0; a width of 120 with spacing 50 gives lines at 50, 100 and 150.
        for (float x = 0; x < width; gridLineCounter++) {
            x += gridSpacing;
            gridLines[gridLineCounter * 4] = x;
            gridLines[gridLineCounter * 4 + 1] = 0;
            gridLines[gridLineCounter * 4 + 2] = x;
            gridLines[gridLineCounter * 4 + 3] = height;
        }
        for (float y = 0; y < height; gridLineCounter++) {
            y += gridSpacing;
            gridLines[gridLineCounter * 4] = 0;
            gridLines[gridLineCounter * 4 + 1] = y;
            gridLines[gridLineCounter * 4 + 2] = width;
            gridLines[gridLineCounter * 4 + 3] = y;
        }
        canvas.drawLines(gridLines, connected ? gridPaintConnected : gridPaintDisconnected);
        float w = getWidth();
        float h = getHeight();
        // Sized once from the first measured width and not recomputed if the view later changes
        // size.
        if (maxSamples <= 0) {
            maxSamples = (int)((w / lineStrokeWidth) + 6);
            lowerLinesPrimary = new float[maxSamples * 2];
            lowerLinesSecondary = new float[maxSamples * 2];
            upperLinesPrimary = new float[maxSamples * 2];
            upperLinesSecondary = new float[maxSamples * 2];
        }
        float sampleCount = samples.size();
        maxValue = 0;
        // Every slot is cleared each frame so stale coordinates from the previous frame are not
        // drawn again.
        for (int i = 0; i < upperLinesPrimary.length; i++) {
            upperLinesPrimary[i] = 0;
            upperLinesSecondary[i] = 0;
            lowerLinesPrimary[i] = 0;
            lowerLinesSecondary[i] = 0;
        }
        for (int i = (int)(sampleCount - 1); i >= 0; i--) {
            Sample sample = samples.get(i);
            maxValue = Math.max(maxValue, sample.downloadSpeed);
            maxValue = Math.max(maxValue, sample.uploadSpeed);
            // The newest sample sits one slot past the right edge; with w 1080, a stroke width of
            // 10 and progress 50 it is at 1090 and the next older one is at 1070. After a wrap the
            // old newest sample restarts at 1080, so the motion stays continuous.
            float leftPos = w - (((sampleCount - i) - 2) * lineStrokeWidth * 2) - (animationProgress * lineStrokeWidth * 2 / 100);
            if (sample.connected) {
                // Bars rise from the bottom edge by speed × verticalScale; the upload bar sits one
                // stroke width left of the download bar, so the pair touches.
                upperLinesPrimary[i * 4] = leftPos;
                upperLinesPrimary[i * 4 + 1] = h;
                upperLinesPrimary[i * 4 + 2] = leftPos;
                upperLinesPrimary[i * 4 + 3] = h - (sample.downloadSpeed * verticalScale);
                upperLinesSecondary[i * 4] = leftPos - lineStrokeWidth;
                upperLinesSecondary[i * 4 + 1] = h;
                upperLinesSecondary[i * 4 + 2] = leftPos - lineStrokeWidth;
                upperLinesSecondary[i * 4 + 3] = h - (sample.uploadSpeed * verticalScale);
            } else {
                lowerLinesPrimary[i * 4] = leftPos;
                lowerLinesPrimary[i * 4 + 1] = h;
                lowerLinesPrimary[i * 4 + 2] = leftPos;
                lowerLinesPrimary[i * 4 + 3] = h - (sample.downloadSpeed * verticalScale);
                lowerLinesSecondary[i * 4] = leftPos - lineStrokeWidth;
                lowerLinesSecondary[i * 4 + 1] = h;
                lowerLinesSecondary[i * 4 + 2] = leftPos - lineStrokeWidth;
                lowerLinesSecondary[i * 4 + 3] = h - (sample.uploadSpeed * verticalScale);
            }
        }
        final float currentMax = maxValue;
        final int currentHeight = getHeight();
        // Compares the unscaled maximum with the height: a maximum of 2000 on a 500 px view
        // targets a scale of 0.25, and while any sample stays above the height, a new animation
        // starts after each one ends.
        if(!isScaleAnimating && (currentMax > currentHeight)) {
            final ValueAnimator scaleAnimation = ValueAnimator.ofFloat(verticalScale, currentHeight / currentMax);
            scaleAnimation.setDuration(500);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            scaleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each step redraws so bar heights follow the changing scale.
                    verticalScale = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            scaleAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Lets a later draw start another scale animation.
                    isScaleAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            scaleAnimation.start();
            isScaleAnimating = true;
        }
        // Disconnected samples use the line paints and connected samples use the fill paints; the
        // arrays drawn later paint over the earlier ones.
        canvas.drawLines(lowerLinesPrimary, primaryLinePaint);
        canvas.drawLines(lowerLinesSecondary, secondaryLinePaint);
        canvas.drawLines(upperLinesPrimary, primaryFillPaint);
        canvas.drawLines(upperLinesSecondary, secondaryFillPaint);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // handled in onDraw
        animationProgress = (float)animation.getAnimatedValue();
        // Only records progress and requests a redraw; sample intake and layout happen in onDraw.
        this.invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the animator, so it has to be started again when the view is
        // reattached.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Stops animation frames, and with them redraws, while the view is off screen.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Takes effect on the next frame for the background, grid and zero filler samples; a
     * pendingSample keeps its own connected flag.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        invalidate();
    }

    /**
     * An immutable speed reading; as a non-static inner class it needs an enclosing view to be
     * created, for example graph.new Sample(d, u, c).
     */
    public final class Sample {
        public Sample(float download, float upload, boolean isConnected) {
            downloadSpeed = download;
            uploadSpeed = upload;
            connected = isConnected;
        }

        final float downloadSpeed, uploadSpeed;
        final boolean connected;
    }
}
