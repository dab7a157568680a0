/*
 * Draws a scrolling bar chart from a bounded history of values, with the newest bar at the right
 * edge. addValue appends a value with the currently selected paint and records the time. Each
 * frame, renderSelf eases the horizontal shift and the vertical scale toward their targets.
 * renderPortion then picks the backlog entries inside a pixel range, and renderBar draws each one
 * while noting whether bars overflow the height or all stay under half of it.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom.graph.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GraphBarSeries extends GraphRenderer {

    private int mBarDistance = 6;
    /**
     * Offset of the newest bar in unscaled units. It eases from 0 to -mBarDistance after each
     * added value.
     */
    private int mGraphShift = -mBarDistance;
    private Integer mBarWidth = 3;
    private Integer mBarShift = 0;
    private List<Paint> mBarPaintList = new ArrayList<Paint>();
    private Integer mBarPaintIndex = 0;
    private int mValueBacklogSize = 400;
    private LinkedList<PaintValueCombo> mValueBacklog = new LinkedList<PaintValueCombo>();

    private int mAnimationDurationMs = 1000;
    private long mLastValueAddTimestamp = 0;
    private long mLastScaleYChangeTimestamp = 0;

    private boolean overFlowing = false;
    private boolean underFlowing = false;

    private float mScaleYAnimationStartValue = mScaleY;
    private float mScaleYAnimationCurrentValue = mScaleY;


    public GraphBarSeries(int mOffsetX, int mOffsetY, int mWidth, int mHeight) {
        super(mOffsetX, mOffsetY, mWidth, mHeight);
    }

    @Override
    public void prepareGraphicsTools() {

    }

    @Override
    protected void renderSelf(Canvas canvas, long currentFrameTimeTimeStampNs) {

        overFlowing = false;
        // The flags are reset here and accumulated by renderBar, so they describe only the last
        // rendered frame. underFlowing starts true, so it stays true only if every drawn bar is
        // under half the height, or if no bar is drawn.
        underFlowing = true;

        if (mAnimationDurationMs == 0 ) {
            mGraphShift = -mBarDistance;
            mScaleYAnimationStartValue = mScaleY;
            mScaleYAnimationCurrentValue = mScaleY;
        }
        else {
            long timeSinceValueAdd = currentFrameTimeTimeStampNs - mLastValueAddTimestamp;

            if (timeSinceValueAdd < mAnimationDurationMs) {

                // With bar distance 6 and duration 1000, 500 after an add gives -3. The bars slide
                // one bar distance left over the duration.
                mGraphShift = (int) (-mBarDistance*timeSinceValueAdd / mAnimationDurationMs);
            } else {

                mGraphShift = -mBarDistance;
            }

            long timeSinceScaleYSet = currentFrameTimeTimeStampNs - mLastScaleYChangeTimestamp;

            if(mScaleYAnimationStartValue != mScaleY){

                if(timeSinceScaleYSet < mAnimationDurationMs){

                    // Linear interpolation of the drawn scale: from 1 to 2 with duration 1000, 500
                    // after setScaleY gives 1.5. Once the duration has passed, both values snap to
                    // the target and the check above skips this work.
                    mScaleYAnimationCurrentValue = mScaleYAnimationStartValue + (mScaleY - mScaleYAnimationStartValue)* timeSinceScaleYSet / mAnimationDurationMs;
                }
                else{
                    mScaleYAnimationStartValue = mScaleY;
                    mScaleYAnimationCurrentValue = mScaleY;
                }
            }
        }
        renderPortion(canvas, 0, mWidth);
    }

    public void renderPortion(Canvas canvas, int startPixel, int endPixel) {

        // Bar i, counted back from the newest, sits mGraphShift - i * mBarDistance units from the
        // right edge, so these lines invert that position for the pixel range. Width 300, range 0
        // to 300, scale 1, shift -6 and distance 6 give an upper index of ceil(294/6) = 49 and a
        // lower index of floor(-6/6) = -1, which the loop clamps to 0.
        int upperIndex = (int) Math.ceil((mGraphShift + (mWidth - startPixel) / (mScaleX)) / mBarDistance);
        int lowerIndex = (int) Math.floor((mGraphShift + (mWidth - endPixel) / (mScaleX)) / mBarDistance);

        int backlogLastIndex = mValueBacklog.size() - 1;

        for (int i = Math.max(0, lowerIndex); i <= Math.min(upperIndex, backlogLastIndex); i++) {

            Long value = mValueBacklog.get(backlogLastIndex - i).value;
            Paint usedPaint = mValueBacklog.get(backlogLastIndex - i).paint;
            Integer barShift = mGraphShift - mBarDistance * i;

            renderBar(canvas, value, barShift, usedPaint);
        }
    }

    public void renderBar(Canvas canvas, Long value, Integer barShift, Paint barPaint) {

        int animatedActualHeight = (int) (value * mScaleYAnimationCurrentValue);
        int actualWidth = (int) (mBarWidth * mScaleX);
        int actualShift = (int) (mBarShift * mScaleX);
        // Bars are placed back from the right edge, and mBarShift moves the whole series left by a
        // scaled amount.
        int actualX = (int) (mWidth + barShift * mScaleX - actualShift);

        canvas.drawRect(actualX, mHeight - animatedActualHeight, actualX + actualWidth, mHeight, barPaint);

        // The flags use the target scale rather than the animated one, so they reflect the heights
        // the bars are heading toward.
        int actualHeight = (int) (value * mScaleY);

        overFlowing |=  actualHeight > mHeight ;
        underFlowing &=     actualHeight < mHeight /2;

    }

    public void setAnimationDurationMs(Integer mAnimationDurationMs) {

        this.mAnimationDurationMs = mAnimationDurationMs;
    }

    public void addBarPaint(Paint barPaint) {

        mBarPaintList.add(barPaint);
    }

    public void setBarPaintIndex(Integer barPaintIndex) {

        this.mBarPaintIndex = barPaintIndex;
    }

    public void setBarShift(Integer barShift) {
        this.mBarShift = barShift;
    }

    public void resetValuesBacklog() {
        mValueBacklog.clear();
    }

    public void addValue(Long value, long startTimeStampNs) {
        // The paint at mBarPaintIndex must already have been added, or the lookup throws
        // IndexOutOfBoundsException. Each value keeps its own paint, so a later index change
        // affects only new bars.
        PaintValueCombo valueEntry = new PaintValueCombo(value, mBarPaintList.get(mBarPaintIndex));
        mValueBacklog.add(valueEntry);
        mLastValueAddTimestamp = startTimeStampNs;

        if (mValueBacklog.size() > mValueBacklogSize) {
            mValueBacklog.removeFirst();
        }
    }

    @Override
    public void setScaleY(Float mScaleY, long currentFrameTimeTimeStampNs) {

        // The old scale must be read before the superclass overwrites it, because it becomes the
        // start of the scale animation.
        this.mScaleYAnimationStartValue = this.mScaleY;
        super.setScaleY(mScaleY, currentFrameTimeTimeStampNs);
        this.mLastScaleYChangeTimestamp = currentFrameTimeTimeStampNs;
    }

    public boolean isOverFlowing() {
        return overFlowing;
    }

    public boolean isUnderFlowing() {
        return underFlowing;
    }

    private class PaintValueCombo {

        public Long value;
        public Paint paint;

        public PaintValueCombo(Long value, Paint paint) {
            this.value = value;
            this.paint = paint;
        }
    }
}
