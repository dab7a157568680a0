/*
 * Reserves space for dividers and paints them between items of a RecyclerView laid out by
 * FlexboxLayoutManager, using one Drawable whose intrinsic width and height give the divider
 * thickness. getItemOffsets looks at the manager's flex lines to decide which sides of an item get
 * an inset, and onDraw paints the drawable next to each attached child on the matching sides. Both
 * methods read the shared orientation bits and drawable, so drawable must be set before any bit is
 * enabled. Both cast the parent's layout manager to FlexboxLayoutManager, so the decoration must
 * only be attached to a RecyclerView that uses one.
 */
package app.ui.flexbox;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.a_2;

import java.util.ArrayList;

public final class FlexboxItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Attribute set holding only the platform listDivider theme attribute.
     */
    public static final int[] LIST_DIVIDER_ATTRS = {android.R.attr.listDivider};

    /**
     * Painted by onDraw; its intrinsic width is the inset for vertical dividers and its intrinsic
     * height the inset for horizontal ones, so it is dereferenced whenever the matching
     * orientation bit is set.
     */
    public Drawable drawable;

    // Bit 1 enables horizontal dividers, bit 2 vertical dividers.
    public int orientation;

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public final void getItemOffsets(Rect rect, View child, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder viewHolder = RecyclerView.N(child);
        int absoluteAdapterPosition = viewHolder != null ? viewHolder.getAbsoluteAdapterPosition() : -1;
        // The item at adapter position 0 gets no divider, so rect is left exactly as the caller
        // passed it.
        if (absoluteAdapterPosition == 0) {
            return;
        }
        int flags = this.orientation;
        // With neither bit set, all four insets are cleared; for example, orientation 0 and
        // orientation 4 both land here, since 4 & 1 and 4 & 2 are both 0.
        if ((flags & 1) <= 0 && (flags & 2) <= 0) {
            rect.set(0, 0, 0, 0);
            return;
        }
        FlexboxLayoutManager manager = (FlexboxLayoutManager) parent.getLayoutManager();
        a_2 helper = manager.w;
        // Collects only lines holding at least one item; the last entry of this list is used below
        // to test whether the previous position closed a line.
        ArrayList arrayList = new ArrayList(manager.v.size());
        int size = manager.v.size();
        for (int i = 0; i < size; i++) {
            FlexLine line = manager.v.get(i);
            if (line.itemCount != 0) {
                arrayList.add(line);
            }
        }
        int direction = manager.p;
        int lineIndex = helper.c[absoluteAdapterPosition];
        // If the value read from helper.c is -1, is not below manager.v.size(), or selects an
        // entry whose firstIndex differs from this position, the main-axis inset may be applied.
        if (lineIndex == -1 || lineIndex >= manager.v.size() || manager.v.get(lineIndex).firstIndex != absoluteAdapterPosition) {
            // The main-axis inset is added only when the last non-empty line does not end at
            // position - 1; for position 5, a last line with lastIndex 4 skips it, and one with
            // lastIndex 2 takes it.
            if (absoluteAdapterPosition != 0 && (arrayList.size() == 0 || ((FlexLine) arrayList.get(arrayList.size() - 1)).lastIndex != absoluteAdapterPosition - 1)) {
                // When c1() is true the inset goes on the left or right, choosing the right when t
                // is set; otherwise it goes on the top or bottom, with direction 3 putting it at
                // the bottom.
                if (manager.c1()) {
                    if ((this.orientation & 2) > 0) {
                        if (manager.t) {
                            rect.right = this.drawable.getIntrinsicWidth();
                            rect.left = 0;
                        } else {
                            rect.left = this.drawable.getIntrinsicWidth();
                            rect.right = 0;
                        }
                    } else {
                        rect.left = 0;
                        rect.right = 0;
                    }
                } else if ((this.orientation & 1) > 0) {
                    if (direction == 3) {
                        rect.bottom = this.drawable.getIntrinsicHeight();
                        rect.top = 0;
                    } else {
                        rect.top = this.drawable.getIntrinsicHeight();
                        rect.bottom = 0;
                    }
                } else {
                    rect.top = 0;
                    rect.bottom = 0;
                }
            }
        }
        // No cross-axis inset when there are no non-empty lines or when this item's helper.c entry
        // is 0.
        if (arrayList.size() == 0 || helper.c[absoluteAdapterPosition] == 0) {
            return;
        }
        // The cross-axis inset writes only the two sides of its own axis, so a main-axis inset set
        // above survives; when c1() is true this is the top edge, otherwise left or right
        // depending on t.
        if (manager.c1()) {
            if ((this.orientation & 1) <= 0) {
                rect.top = 0;
                rect.bottom = 0;
                return;
            } else {
                rect.top = this.drawable.getIntrinsicHeight();
                rect.bottom = 0;
                return;
            }
        }
        if ((this.orientation & 2) <= 0) {
            return;
        }
        if (manager.t) {
            rect.right = this.drawable.getIntrinsicWidth();
            rect.left = 0;
        } else {
            rect.left = this.drawable.getIntrinsicWidth();
            rect.right = 0;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Horizontal pass: a strip as tall as the drawable's intrinsic height is drawn just
        // outside each child's margin box, below the child when direction is 3 and above it
        // otherwise.
        if ((this.orientation & 1) > 0) {
            FlexboxLayoutManager manager = (FlexboxLayoutManager) parent.getLayoutManager();
            int direction = manager.p;
            int childCount = parent.getChildCount();
            // Clamp limits for the lengthened strip: the parent's left edge minus its left padding
            // and its right edge plus its right padding.
            int parentLeft = parent.getLeft() - parent.getPaddingLeft();
            int parentRight = parent.getRight() + parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top;
                int bottom;
                if (direction == 3) {
                    // For a child whose bottom is 200, with bottomMargin 8 and a 2-pixel drawable,
                    // the strip spans 208 to 210.
                    top = child.getBottom() + layoutParams.bottomMargin;
                    bottom = this.drawable.getIntrinsicHeight() + top;
                } else {
                    bottom = child.getTop() - layoutParams.topMargin;
                    top = bottom - this.drawable.getIntrinsicHeight();
                }
                int left;
                int right;
                // When c1() is true the strip is lengthened by one intrinsic width on the side
                // chosen by t, reaching across the column where the vertical pass draws, and is
                // clamped to parentRight or parentLeft.
                if (manager.c1()) {
                    if (manager.t) {
                        right = Math.min(child.getRight() + layoutParams.rightMargin + this.drawable.getIntrinsicWidth(), parentRight);
                        left = child.getLeft() - layoutParams.leftMargin;
                    } else {
                        left = Math.max((child.getLeft() - layoutParams.leftMargin) - this.drawable.getIntrinsicWidth(), parentLeft);
                        right = child.getRight() + layoutParams.rightMargin;
                    }
                } else {
                    left = child.getLeft() - layoutParams.leftMargin;
                    right = child.getRight() + layoutParams.rightMargin;
                }
                this.drawable.setBounds(left, top, right, bottom);
                this.drawable.draw(canvas);
            }
        }
        // Vertical pass: a strip as wide as the drawable's intrinsic width is drawn right of the
        // child's margin box when t is set and left of it otherwise.
        if ((this.orientation & 2) > 0) {
            FlexboxLayoutManager manager2 = (FlexboxLayoutManager) parent.getLayoutManager();
            int childCount2 = parent.getChildCount();
            int parentTop = parent.getTop() - parent.getPaddingTop();
            int parentBottom = parent.getBottom() + parent.getPaddingBottom();
            int direction2 = manager2.p;
            for (int i = 0; i < childCount2; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams2 = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left;
                int right;
                if (manager2.t) {
                    left = child.getRight() + layoutParams2.rightMargin;
                    right = this.drawable.getIntrinsicWidth() + left;
                } else {
                    right = child.getLeft() - layoutParams2.leftMargin;
                    left = right - this.drawable.getIntrinsicWidth();
                }
                int top;
                int bottom;
                // Height is the child's margin box when c1() is true; otherwise it is lengthened
                // by one intrinsic height toward the horizontal divider, down for direction 3 and
                // up otherwise, and clamped to parentBottom or parentTop.
                if (manager2.c1()) {
                    top = child.getTop() - layoutParams2.topMargin;
                    bottom = child.getBottom() + layoutParams2.bottomMargin;
                } else if (direction2 == 3) {
                    bottom = Math.min(child.getBottom() + layoutParams2.bottomMargin + this.drawable.getIntrinsicHeight(), parentBottom);
                    top = child.getTop() - layoutParams2.topMargin;
                } else {
                    top = Math.max((child.getTop() - layoutParams2.topMargin) - this.drawable.getIntrinsicHeight(), parentTop);
                    bottom = child.getBottom() + layoutParams2.bottomMargin;
                }
                this.drawable.setBounds(left, top, right, bottom);
                this.drawable.draw(canvas);
            }
        }
    }
}
