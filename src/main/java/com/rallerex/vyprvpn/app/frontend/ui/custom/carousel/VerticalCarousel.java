/*
 * Lays out a vertically scrolling stack of cards held in the scroll view's single ViewGroup child.
 * Each card is sized to the full width and a configured fraction of the visible height, so
 * scrolling by whole card heights lands on card boundaries. Sizing runs from both onMeasure and
 * onSizeChanged, and each resize rearms a counter that makes the following onLayout calls report
 * afterInitialLayoutDone to the registered ScrollListeners. Touch releases and flings are
 * forwarded to the same listeners as drag-stop and fling-velocity events, while scrollTo, hide,
 * show and the visibility query address cards by index within that child.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class VerticalCarousel extends ScrollView implements ScrollSubject {

    /**
     * Set by down and move events and cleared by a release or a fling, so one gesture reports at
     * most one drag stop.
     */
    private boolean mBeingDragged = false;
    private List<ScrollListener> mScrollListeners = new ArrayList<>();
    /**
     * Fraction of the carousel height each card takes; 1.0 makes a card fill the view.
     */
    private float childPercentage = 1.0f;
    private float childCenterOffsetPercentage = 0.0f;
    /**
     * Last applied card size, compared against new sizes so repeated measure passes do not rewrite
     * layout params; currentChildHeight is also the scroll step used by scrollTo.
     */
    private int currentChildWidth = 0;
    private int currentChildHeight = 0;
    private int extraCenteringMargin = 0;
    /**
     * Countdown of onLayout calls that still notify listeners; it starts at 0, so the very first
     * layout notifies once before any resize.
     */
    private int layoutPasses = 0;
    private static int WAIT_FOR_LAYOUT_PASSES = 5;

    public VerticalCarousel(Context context) {
        super(context);
    }

    public VerticalCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractCustomAttributes(context, attrs);
    }

    public VerticalCarousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractCustomAttributes(context, attrs);
    }

    /**
     * Reads the card fraction and the center offset fraction from the VerticalCarousel styleable,
     * defaulting to 1.0 and 0.0 when the XML omits them.
     */
    private void extractCustomAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalCarousel);
        childPercentage = a.getFloat(0, 1.0f);
        final float childCenterOffsetPercentage_from_xml = a.getFloat(2, 0.0f);
        childCenterOffsetPercentage = childCenterOffsetPercentage_from_xml;
        a.recycle();

    }

    /**
     * configures the internal children layout based on the available width and
     * height and the child percentage configured in XML.
     */
    public void reconfigureChildren(int width, int height) {
        // Example: height 1000 with childPercentage 0.6 gives cards 600 high, and the last card
        // becomes 1000 high with 400 of bottom padding, so it can still be scrolled up to the top
        // like the others.
        int updated_child_width = width;
        int updated_child_height = Math.round(height * childPercentage);

        // Children are resized only when the size is positive and either the width or the card
        // height differs from the last applied values. Otherwise every measure pass would reset
        // layout params.
        if ((updated_child_width > 0) && (height > 0)
                && (currentChildWidth != width || currentChildHeight != updated_child_height)) {
            currentChildWidth = updated_child_width;
            currentChildHeight = updated_child_height;
            // The first child must be a ViewGroup holding the cards, or this cast fails.
            ViewGroup root = (ViewGroup) this.getChildAt(0);
            int childViewCount = root.getChildCount();
            for (int i = 0; i < childViewCount; i++) {
                int margin = 0;
                int full_child_height = updated_child_height;
                // the last child gets the leftover height as bottom padding so it can be scrolled into place
                if (i == childViewCount-1) {
                    margin = height - updated_child_height;
                    full_child_height += margin;
                    extraCenteringMargin = margin;
                }
                reconfigureChild(root.getChildAt(i), width, full_child_height, margin);
            }
            // Arms the countdown so the next six onLayout calls (counter values 5 down to 0) each
            // notify listeners while the resized cards settle.
            layoutPasses = WAIT_FOR_LAYOUT_PASSES;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reconfigureChildren(w, h);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        //  as there is no obvious way to detect when View initial layout is finally done, we have to run this method for several fake inner onLayouts
        //  if below counter was not maxed out.
        if (layoutPasses >= 0) {
            // Decrementing before the dispatch means the check fails once the counter reaches -1,
            // which stops notifications until the next resize.
            layoutPasses--;
            dispatchInitialLayoutDone();
        }
    }

    /**
     * Forces one card to the given size through both its minimum size and its layout params, and
     * sets the bottom padding to margin while keeping the top padding and zeroing left and right;
     * non-last cards pass 0, which clears padding left over from being last earlier.
     */
    private void reconfigureChild(View child_v, int target_child_width, int target_child_height, int margin) {
        child_v.setMinimumWidth(target_child_width);
        child_v.setMinimumHeight(target_child_height);

        final ViewGroup.LayoutParams lp = child_v.getLayoutParams();
        lp.width = target_child_width;
        lp.height = target_child_height;
        child_v.setLayoutParams(lp);

        child_v.setPadding(0, child_v.getPaddingTop(), 0, margin);
    }


    /**
     * we force the measuring to happen in the way the children are expected to be
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cards are sized before super.onMeasure so the ScrollView measures them with the new
        // layout params; the spec size is used whatever the spec mode.
        reconfigureChildren(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = super.onTouchEvent(ev);
        final int action = ev.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                mBeingDragged = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // If super.onTouchEvent already called fling for this release, the flag is cleared
                // and no drag stop is reported alongside the fling.
                if (mBeingDragged) {
                    dispatchDragStop();
                    mBeingDragged = false;
                }
                break;
            }
        }
        return ret;
    }

    @Override
    public void addScrollListener(ScrollListener listener) {
        mScrollListeners.add(listener);
    }

    @Override
    public int getChildCenterOffset(View child) {
        // Example: height 1000 and card height 600 give an inset of 200, so a card at offset 1200
        // yields 1000, the scroll position at which that card sits 200 below the top and is
        // centered.
        int absoluteOffset = UiUtils.getYChildOffsetInParent(this, child);

        int basicCenterOffset = (getHeight() - currentChildHeight) / 2;
        return absoluteOffset - basicCenterOffset;
    }

    @Override
    public void scrollTo(int position, boolean smooth) {
        //  virtualize position index by stepping through invisible elements
        //  initial assumption is that all elements before the selected position are visible.
        int fixPosition = position;
        // GONE cards take no space, so each hidden card at or before position moves the target up
        // one slot; e.g. position 3 with card 1 hidden scrolls to 2 × card height.
        for (int i = 0; i <= position; i++) {
            if (!getCardAtPositionVisibile(i)) {
                fixPosition--;
            }
        }

        if(fixPosition < 0) {
            fixPosition = 0;
        }
        int scrollTo = currentChildHeight * fixPosition;

        if (smooth) {
            smoothScrollTo(0, scrollTo);
        } else {
            scrollTo(0, scrollTo);

        }
    }

    private void dispatchInitialLayoutDone() {
        for (ScrollListener listener : mScrollListeners) {
            listener.afterInitialLayoutDone();
        }
    }

    private void dispatchDragStop() {
        for (ScrollListener listener : mScrollListeners) {
            listener.onDragStop();
        }
    }

    private void dispatchFling(int velocityY) {
        for (ScrollListener listener : mScrollListeners) {
            listener.onFling(velocityY);
        }
    }

    @Override
    public void fling(int velocityY) {
        // ScrollView's own fling is not called, so no native momentum scroll starts here; the
        // listeners get the velocity instead.
        mBeingDragged = false;
        dispatchFling(velocityY);
    }

    @Override
    public void hideCardAtPosition(int position) {
        ViewGroup root = (ViewGroup) this.getChildAt(0);
        View hideCard = root.getChildAt(position);
        // GONE rather than INVISIBLE removes the card from layout, which is what the index
        // adjustment in scrollTo relies on.
        hideCard.setVisibility(View.GONE);
        invalidate();
    }

    @Override
    public void showCardAtPosition(int position) {
        ViewGroup root = (ViewGroup) this.getChildAt(0);
        View hideCard = root.getChildAt(position);
        hideCard.setVisibility(View.VISIBLE);
        invalidate();
    }

    @Override
    public boolean getCardAtPositionVisibile(int position) {
        ViewGroup root = (ViewGroup) this.getChildAt(0);
        View hideCard = root.getChildAt(position);
        // INVISIBLE cards count as visible here; only GONE cards are reported as hidden.
        return (hideCard.getVisibility() != View.GONE);
    }

}
