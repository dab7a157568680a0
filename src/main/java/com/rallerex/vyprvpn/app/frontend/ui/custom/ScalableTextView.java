/*
 * Keeps text on one line and shrinks its font until nothing is ellipsized. Each measure pass first
 * restores the size captured at construction, then lowers it one pixel at a time, measuring again
 * after each step, so the text can grow back when more width becomes available.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * This extension of TextView will automatically resize the text to fit if text length fits beyond
 * the control's width and max lines.
 */
public class ScalableTextView extends AppCompatTextView {
    /**
     * Size in pixels after the superclass has applied XML attributes; every measure pass starts
     * from it.
     */
    float defaultTextSize = 0f;

    public ScalableTextView(Context context) {
        super(context);
        // A single line with an end ellipsis makes overflow show up as an ellipsis count on the
        // last line, which onMeasure tests.
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        defaultTextSize = getTextSize();
    }

    public ScalableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        defaultTextSize = getTextSize();
    }

    public ScalableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        defaultTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Restoring the size first lets a wider layout regain the full size instead of keeping an
        // earlier reduced one.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0 &&
                    layout.getEllipsisCount(lines - 1) > 0) {
                // Stops at 1 px even if the text still overflows; text 48 px by default that fits
                // at 40 px takes eight extra measure passes.
                while (layout.getEllipsisCount(lines - 1) > 0 && getTextSize() > 1) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // changing the text size replaces the layout, so check the new one
                    layout = getLayout();
                    if (layout == null) {
                        break;
                    }
                }
            }
        }
    }
}
