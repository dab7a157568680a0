package com.rallerex.vyprvpn.app.frontend.ui.custom.dottedchar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.app.R;

/**
 * Lays out the DottedCharView children inflated from dotted_string in a single row. They are
 * scaled uniformly and centred in the space left by padding. Every child must be a DottedCharView,
 * because getDotCharView casts each one.
 */
public class DottedStringView extends ViewGroup {

    private int offsetX;
    private int offsetY;
    private float scale;
    private int spacing;

    public DottedStringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.dotted_string, this);

        // Reading XML attributes for solid and faint dot colors
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DottedCharView, 0, 0);
        int solidDotColor = a.getColor(1, Color.CYAN);
        int faintDotColor = a.getColor(0, Color.DKGRAY);
        a.recycle();

        setSolidDotColor(solidDotColor);
        setFaintDotColor(faintDotColor);
    }

    private DottedCharView getDotCharView(int n) {
        return (DottedCharView) getChildAt(n);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specW = MeasureSpec.getSize(widthMeasureSpec);
        int specH = MeasureSpec.getSize(heightMeasureSpec);
        int specAvailW = specW - getPaddingLeft() - getPaddingRight();
        int specAvailH = specH - getPaddingTop() - getPaddingBottom();
        float charH, charW;

        // Child 0 serves as the prototype for the grid size, so at least one child is required.
        final DottedCharView singleDotView = getDotCharView(0);
        float dotStringLen = getChildCount();
        // String width in dots includes a one-dot gap between characters. Four characters five
        // dots wide give 4*5 + 3 = 23.
        float dotStringW = (singleDotView.getWidthInDots() * dotStringLen) + ((dotStringLen * 1f) - 1f);
        float dotStringH = singleDotView.getHeightInDots();

        int heightMode = MeasureSpec.EXACTLY;
        int widthMode = MeasureSpec.AT_MOST;

        // With no usable space the children are measured AT_MOST, and offsetX, offsetY and scale
        // keep their previous values.
        if (specAvailW <= 0 || specAvailH <= 0) {
            heightMode = MeasureSpec.AT_MOST;
        } else {
            float specRatio = specAvailW/(float)specAvailH;
            float charRatio = dotStringW/dotStringH;
            // Compare aspect ratios to decide whether height or width limits the string.
            if (specRatio > charRatio) {
                // wider than necessary
                // scale up to fill height and center horizontally
                charH = specAvailH;
                offsetY = this.getPaddingTop();

                scale = charH/dotStringH;
                charW = scale*dotStringW;
                float spaceAddX = specAvailW-charW;

                // Half of the spare width goes to the left. For 300x70 available and a string 23x7
                // dots: scale is 10, width is 230, spare is 70, offsetX is 35.
                offsetX = this.getPaddingLeft() + Math.round((1f)/2f * spaceAddX);
            } else {
                // taller than necessary
                // scale up to fill width and center vertically
                charW = specAvailW;
                offsetX = this.getPaddingLeft();

                scale = charW/dotStringW;
                charH = scale*dotStringH;
                float spaceAddY = specAvailH-charH;

                offsetY = this.getPaddingTop() + Math.round((1f)/2f * spaceAddY);
                // Children are measured against the scaled height rather than the full available
                // height, so each one fits to width.
                specAvailH = Math.round(charH);

                // we'll measure as wrap because we know the spec is inaccurate
                heightMode = MeasureSpec.AT_MOST;
                widthMode = MeasureSpec.EXACTLY;
            }
        }

        for (int i=0; i < getChildCount(); i++) {
            measureChild(getChildAt(i),
                    MeasureSpec.makeMeasureSpec(specAvailW, widthMode),
                    MeasureSpec.makeMeasureSpec(specAvailH, heightMode));
        }
        // The gap between characters is one dot cell in pixels. This matches the extra dot per gap
        // counted in dotStringW.
        spacing = Math.round(scale * 1f);

        // The group takes the full size it was offered, not the size of its content.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int c = getChildCount();
        int currX = offsetX;
        for (int i=0; i < c; i++) {
            View v = getChildAt(i);
            v.layout(currX, offsetY, currX + v.getMeasuredWidth(),
                    offsetY + v.getMeasuredHeight());
            // Advance by the child width plus the one-dot gap.
            currX += v.getMeasuredWidth() + spacing;
        }
    }

    /**
     * Sets the displayed text, one character per child view. Characters
     * beyond the number of child views are ignored.
     * @param str text to display
     */
    public void setText(String str) {
        // A shorter string leaves the remaining children showing their previous characters.
        int len = Math.min(getChildCount(), str.length());
        for(int i=0;i<len;i++) {
            getDotCharView(i).setChar(str.charAt(i));
        }
    }

    /**
     * Changes the color to be used for solid dots
     * @param color ARGB color value in the format: 0xAARRGGBB
     */
    public void setSolidDotColor(int color) {
        final int dotCharCount = getChildCount();
        for(int i=0; i < dotCharCount; i++) getDotCharView(i).setSolidDotColor(color);
    }

    /**
     * Changes the color to be used for faint dots
     * @param color ARGB color value in the format: 0xAARRGGBB
     */
    public void setFaintDotColor(int color) {
        final int dotCharCount = getChildCount();
        for(int i=0; i < dotCharCount; i++) getDotCharView(i).setFaintDotColor(color);
    }
}
