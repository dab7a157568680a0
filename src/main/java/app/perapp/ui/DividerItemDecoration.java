/*
 * Adds space below each app row and draws a filled strip in that space, inset by the padding on
 * both sides. Header and search rows get neither the space nor the strip. A row counts as an app
 * row when the adapter reports the APP view type for its absolute adapter position.
 */
package app.perapp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws dividers below app rows and sets their offsets
 */
public final class DividerItemDecoration extends BaseDividerItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // A position of -1 falls through the adapter's switch to APP, so a view that has no
        // adapter position is given a divider.
        int position = (holder != null ? holder.getAbsoluteAdapterPosition() : -1);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null && adapter.getItemViewType(position) == ConnectionPerAppAdapter.APP) {
            // Only the bottom edge gets space, and the float height is truncated to whole pixels;
            // for example, 1.5 px becomes 1.
            outRect.set(0, 0, 0, (int) this.dividerHeight);
        } else {
            outRect.setEmpty();
        }

    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View viewChild = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(viewChild);
            int position = (holder != null ? holder.getAbsoluteAdapterPosition() : -1);
            RecyclerView.Adapter adapter = parent.getAdapter();
            // Without an adapter, the loop stops and no dividers are drawn for any child.
            if (adapter == null) {
                return;
            }

            if (adapter.getItemViewType(position) == ConnectionPerAppAdapter.APP) {
                // The padding is cast to int before use, so a padding of 16.7 px with a left edge
                // of 0 starts the strip at 16.
                float left = (float) viewChild.getLeft() + (int) this.dividerPadding;
                float top = (float) viewChild.getBottom();
                float right = (float) viewChild.getRight() - (int) this.dividerPadding;
                // The strip runs from the row's bottom edge down by the float height, which covers
                // the offset set in getItemOffsets.
                float bottom = (float) viewChild.getBottom() + this.dividerHeight;
                c.drawRect(left, top, right, bottom, this.dividerPaint);
            }
        }
    }

    public DividerItemDecoration(Context ctx) {
        super(ctx);

    }

}
