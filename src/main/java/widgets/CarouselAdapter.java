/*
 * Builds each indicator dot in code as a white oval and sets its alpha by comparing its position
 * with selected. setSelected stores the new page and rebinds only the old and new dots, so the
 * other dots keep their alpha.
 */
package widgets;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The carousel's page indicator: one dot per page, the dot of the shown page fully opaque and the
 * others dimmed.
 */
public final class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.DotHolder> {
    public final int count;
    public int selected;

    public CarouselAdapter(int count) {
        this.count = count;
    }

    public final void setSelected(int position) {
        int previous = selected;
        selected = position;
        // Both positions are rebound: the old dot drops to 0.3 alpha and the new one rises to
        // full.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public DotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 8 dp in pixels, truncated to an int; at density 2.75 that is 22 px.
        int size = (int) (8 * parent.getResources().getDisplayMetrics().density);
        View dot = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // Each dot gets half its size as a gap on each side and its full size above and below, so
        // at 22 px that is 11 px sideways and 22 px vertically.
        params.setMargins(size / 2, size, size / 2, size);
        dot.setLayoutParams(params);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(0xFFFFFFFF);
        dot.setBackground(shape);
        return new DotHolder(dot);
    }

    @Override
    public void onBindViewHolder(DotHolder holder, int position) {
        holder.itemView.setAlpha(position == selected ? 1.0f : 0.3f);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public static final class DotHolder extends RecyclerView.ViewHolder {
        public DotHolder(View itemView) {
            super(itemView);
        }
    }
}
