/*
 * Loads the divider's fill paint, height and side padding from resources once, in the constructor,
 * so subclasses can use them when offsetting and drawing dividers.
 */
package app.perapp.ui;

import android.content.Context;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.rallerex.vyprvpn.app.R;

/**
 * Holds the paint and dimensions used to draw dividers between rows
 */
public abstract class BaseDividerItemDecoration extends RecyclerView.ItemDecoration {

    public final float dividerHeight;
    public final float dividerPadding;
    public final Paint dividerPaint = new Paint();

    public BaseDividerItemDecoration(Context ctx) {
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(ctx.getColor(R.color.grey));

        // getDimension returns pixels as a float, so a fractional value stays fractional here
        // until a subclass truncates it.
        dividerHeight = ctx.getResources().getDimension(R.dimen.row_view_divider_height);
        dividerPadding = ctx.getResources().getDimension(R.dimen.cpa_divider_padding);
    }
}
