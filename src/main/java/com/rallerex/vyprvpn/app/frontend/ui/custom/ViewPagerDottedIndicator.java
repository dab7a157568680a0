package com.rallerex.vyprvpn.app.frontend.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.rallerex.vyprvpn.app.R;

/**
 * A View Pager indicator drawn as a row of dots, one per page.
 *
 * The currently selected page is drawn over its dot with the fill color.
 */
public class ViewPagerDottedIndicator extends View {

    private final Paint pagePaint;
    private final Paint fillPaint;
    private float interval;
    private float radius;
    private int currentItem;
    private int pageCount;

    /**
     * With this constructor no attributes are read and pageCount stays 0. onDraw then draws
     * nothing, and onMeasure takes the offered width.
     */
    public ViewPagerDottedIndicator(Context context) {
        super(context);
        pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public ViewPagerDottedIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Resources res = getResources();

        //Load defaults from resources
        final int defaultPageColor = ContextCompat.getColor(context, R.color.default_dotted_indicator_page_color);
        final int defaultFillColor = ContextCompat.getColor(context, R.color.default_dotted_indicator_fill_color);
        final float defaultRadius = res.getDimension(R.dimen.default_dotted_indicator_radius);
        final float defaultInterval = res.getDimension(R.dimen.default_dotted_indicator_interval);

        //Retrieve styled attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerDottedIndicator);

        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(1, defaultPageColor));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(4, defaultFillColor));

        radius = a.getDimension(3, defaultRadius);
        interval = a.getDimension(2, defaultInterval);

        // One page until setPageCount is called.
        pageCount = 1;

        Drawable background = a.getDrawable(0);
        if (background != null) {
            //noinspection deprecation
            setBackgroundDrawable(background);
        }

        a.recycle();
    }

    /**
     * Get the number of pages.
     * @return Number of pages.
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Set the number of pages.
     * @param pageCount Number of pages.
     */
    public void setPageCount(int pageCount) {
        // Neither invalidates nor requests layout. Callers changing the count after layout must
        // trigger both.
        this.pageCount = pageCount;
    }

    /**
     * Set the color of the page points.
     * @param pageColor The new color of the pages, in ARGB format.
     */
    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    /**
     * Get the color of the page points.
     * @return The current color of the pages, in ARGB format.
     */
    public int getPageColor() {
        return pagePaint.getColor();
    }

    /**
     * Set the color of the fill point.
     * @param fillColor The new color of the fill point, in ARGB format.
     */
    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * Get the color of the fill point.
     * @return The current color of the fill point, in ARGB format.
     */
    public int getFillColor() {
        return fillPaint.getColor();
    }

    /**
     * Set the radius of each point.
     * @param radius The new radius in pixels.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Get the radius of each point in pixels.
     * @return The current radius in pixels.
     */
    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0)
            return;
        // An out-of-range item is clamped to the last page. setCurrentItem invalidates, so drawing
        // is left to that next pass.
        if (currentItem >= pageCount) {
            setCurrentItem(pageCount - 1);
            return;
        }

        final int width = getWidth();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();

        final float pageFillRadius = radius;


        // Dots are top-aligned: their centres sit one radius below the top padding, whatever the
        // view's height.
        float shortAxisOffset = paddingTop + pageFillRadius;
        float shortAxisSpacing = pageFillRadius * 2 + interval;
        // With radius 5, interval 10, 3 pages, width 200 and no padding, spacing is 20, the row
        // length is 50 and offset is 100 - 25 + 5 = 80. That puts the dots at 80, 100 and 120.
        float middlePosition = (width - paddingLeft - paddingRight) / 2f;
        float lineFullLength =  pageCount * shortAxisSpacing - interval;
        float offset = paddingLeft + middlePosition - (lineFullLength / 2) + pageFillRadius;

        for (int iLoop = 0; iLoop < pageCount; iLoop++) {

            final float dX = offset + (iLoop * shortAxisSpacing);
            // Skips the page dots entirely when their colour is fully transparent.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dX, shortAxisOffset, pageFillRadius, pagePaint);
            }
        }

        // Drawn after the page dots so the fill covers the selected page's dot.
        final float cx = offset + (currentItem * shortAxisSpacing);

        // Draw selected page
        canvas.drawCircle(
              cx,
              shortAxisOffset,
              radius,
              fillPaint
        );

    }

    /**
     * Set the current page to draw filled in.
     * @param item The selected page.
     */
    public void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only currentItem is restored. pageCount, colours and radius come from attributes or
        // callers.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentItem = savedState.currentItem;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentItem = currentItem;
        return savedState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int measuredWidth;
        // With no pages and a non-exact mode, the offered size is used as is.
        if (widthMode == MeasureSpec.EXACTLY || pageCount == 0) {
            //Must be this size
            measuredWidth = widthSize;
        } else {
            //Be whatever you want
            measuredWidth = (int) ( getPaddingLeft() + getPaddingRight() + (pageCount * 2 * radius) + (interval * (pageCount - 1)) + 1);
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, widthSize);
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight;
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            measuredHeight = heightSize;
        } else {
            //Be whatever you want
            measuredHeight = (int) (getPaddingTop() + getPaddingBottom() + (2 * radius) + 1);
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, heightSize);
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    static final class SavedState extends BaseSavedState {
        int currentItem;

        /**
         * Parcelable requires this field to be named CREATOR for the state to be rebuilt.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
              = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentItem = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order must match the read order in the Parcel constructor: super state
            // first, then currentItem.
            super.writeToParcel(out, flags);
            out.writeInt(currentItem);
        }
    }
}
