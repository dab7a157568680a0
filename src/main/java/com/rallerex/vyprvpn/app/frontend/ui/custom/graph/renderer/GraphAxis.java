/*
 * Draws numeric tag labels along one axis of a graph: across the top when horizontal, or down the
 * right side when vertical. Tag positions are counted in unscaled step widths from a base value
 * and multiplied by the renderer's scale. stepBaseValue advances the base and restarts a slide, so
 * each frame renderSelf works out the current shift and calls renderTag for every value that fits.
 * A replaceable formatter turns each value into text.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom.graph.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

public class GraphAxis extends GraphRenderer {

    private boolean mGraphAxisHorizontal = true;

    private Integer mStepWidth = 10;
    private Integer mStepIncrement = 1;

    /**
     * Extra unscaled offset added to every tag. It eases from mStepWidth down to 0 after each base
     * step.
     */
    private Integer mGraphShift = 0;

    private Integer mTagGridDistance = 2;
    private Paint mTagPaint;
    private int mAnimationDurationMs = 1000;
    private long mLastBaseValueStepTimestamp = 0l;
    private GraphAxisTagFormatter mGraphAxisTagFormatter = new GraphAxisTagFormatter() {
        @Override
        public String getTagString(Long tagValue) {
            return tagValue.toString();
        }
    };
    private Integer mBaseValue = 0;

    public GraphAxis(int mOffsetX, int mOffsetY, int mWidth, int mHeight, boolean graphAxisHorizontal) {
        super(mOffsetX, mOffsetY, mWidth, mHeight);

        this.mGraphAxisHorizontal = graphAxisHorizontal;
    }

    @Override
    public void prepareGraphicsTools() {
        mTagPaint = new Paint();
        mTagPaint.setColor(0xff7b7b7b);
        mTagPaint.setTextSize(20f);
        mTagPaint.setAntiAlias(true);
    }

    @Override
    protected void renderSelf(Canvas canvas, long currentFrameTimeStamp) {
        if (mAnimationDurationMs == 0 ) {
            mGraphShift = 0;
        }
        else {
            long timeOnScreen = currentFrameTimeStamp - mLastBaseValueStepTimestamp;
            if (timeOnScreen <= mAnimationDurationMs) {
                // Linear ease in integer arithmetic: with step width 10 and duration 1000, 250
                // after the step gives 10 - 2500/1000 = 8. stepBaseValue lowers every tag's offset
                // by one step width. Starting the shift at a full step therefore keeps the tags in
                // place at the moment of the step, and they then slide one step over the duration.
                mGraphShift = (int) (mStepWidth - mStepWidth * timeOnScreen / mAnimationDurationMs);
            } else {
                mGraphShift = 0;
            }
        }

        int axisLength;
        float scalingFactor;
        if(mGraphAxisHorizontal){
            axisLength = mWidth;
            scalingFactor = mScaleX;
        }
        else{
            axisLength = mHeight;
            scalingFactor = mScaleY;
        }

        // Example: axis 300, step width 10, increment 1 and scale 1 give 30, and the loop starting
        // at 1 draws 29 tags.
        int numberOfTagsDisplayed = (int) Math.ceil(axisLength /(Math.abs(mStepWidth * mStepIncrement * scalingFactor)));
        // Example: base 7 and increment 5 give a difference of 2 and a first value of 9. An
        // increment of 1 or -1 gives 0, so the first value is the base itself. An increment of 0
        // throws ArithmeticException here.
        int firstTagValueDif = Math.abs(mBaseValue) % Math.abs(mStepIncrement);
        int firstTagDisplayed = (int) (mBaseValue + Math.signum(mStepIncrement)*firstTagValueDif);

        for (int i = 1; i < numberOfTagsDisplayed; i++) {
            renderTag(canvas, firstTagDisplayed + i * mStepIncrement);
        }

    }


    public void renderTag(Canvas canvas, long tagValue) {

        String tagString = mGraphAxisTagFormatter.getTagString(tagValue);


        // Offset in unscaled units, measured from the right edge or the bottom edge. Tag 3 with
        // base 5, step width 10 and shift 0 gives -20.
        long unscaledTagOffset = (tagValue - mBaseValue) * mStepWidth + mGraphShift;

        float textY;
        float textX;

        if (mGraphAxisHorizontal) {

            int scaledTagOffset = (int)(unscaledTagOffset * mScaleX);
            textY = mTagPaint.getTextSize() + mTagGridDistance;
            // Text is centred on the offset from the right edge: width 300 and offset -20 centre
            // it at 280. Text that would start left of 0 is skipped.
            textX = (float) (mWidth + scaledTagOffset - Math.ceil(mTagPaint.measureText(tagString) / 2f));
            if(textX < 0) return;
        }

        else{
            int scaledTagOffset = (int)(unscaledTagOffset * mScaleY);
            // Right-aligned against the right edge, inset by mTagGridDistance, with the baseline
            // counted up from the bottom. Tags whose top would lie above 0 are skipped.
            textX =  mWidth - mTagGridDistance - mTagPaint.measureText(tagString);
            textY = (float) (mHeight - scaledTagOffset);
            if((textY - mTagPaint.getTextSize()) < 0) return;
        }

        canvas.drawText(tagString,textX,textY,mTagPaint);
    }

    public void setStepIncrement(Integer stepIncrement) {
        this.mStepIncrement = stepIncrement;
    }

    public void setStepWidth(Integer stepWidth) {
        this.mStepWidth = stepWidth;
    }

    public void setAnimationDurationMs(Integer mAnimationDurationMs) {
        this.mAnimationDurationMs = mAnimationDurationMs;
    }

    public void setGraphAxisTagFormatter(GraphAxisTagFormatter graphAxisTagFormatter) {
        this.mGraphAxisTagFormatter = graphAxisTagFormatter;
    }

    public void stepBaseValue(long timestamp) {
        this.mLastBaseValueStepTimestamp = timestamp;
        mBaseValue++;
    }

    public interface GraphAxisTagFormatter {
        public String getTagString(Long tagValue);
    }

    public void setBaseValue(Integer baseValue) {
        this.mBaseValue = baseValue;
    }
}
