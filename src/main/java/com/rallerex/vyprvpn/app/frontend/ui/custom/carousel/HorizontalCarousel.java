/*
 * A horizontal scroll view that sizes each card in its container child to a share of the view
 * width and scrolls by whole card widths, acting as the ScrollSubject a Carouselizer drives. Cards
 * are resized in onMeasure and onSizeChanged, and the first and last visible cards are padded so
 * they can be centered. After each resize, onLayout notifies listeners over several passes. Touch
 * handling reports drag stops and flings instead of running the view's own fling.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class HorizontalCarousel extends HorizontalScrollView implements ScrollSubject {

    private static int WAIT_FOR_LAYOUT_PASSES = 7;

    private boolean mBeingDragged = false;

	private List<ScrollListener> mScrollListeners = new ArrayList<ScrollListener>();

	
	/**
	 * Set when a card is hidden or shown, so the next reconfigure runs even if the sizes are
	 * unchanged.
	 */
	private boolean forceRedraw;

	/**
	 * Card width and the spacing on each side, each as a fraction of the available width; read
	 * from attributes 0 and 1 of the HorizontalCarousel styleable.
	 */
	private float childPercentage = 1.0f;
    private float childPaddingPercentage = 0f;

	private int currentChildWidth = 0;
	private int currentChildHeight = 0;
	private int currentChildMargin = 0;
    private int layoutPasses = 0;
	
	
	public HorizontalCarousel(Context context) {
		super(context);
	}
	
	public HorizontalCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		extractCustomAttributes(context, attrs);
	}
	
	public HorizontalCarousel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		extractCustomAttributes(context, attrs);
	}

	private void extractCustomAttributes(Context context, AttributeSet attrs) {		
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.HorizontalCarousel);
		childPercentage = styledAttributes.getFloat(0, 1.0f);
        childPaddingPercentage = styledAttributes.getFloat(1, 0f);

		styledAttributes.recycle();
	}
	
	private void reconfigureChildren(int availableWidth, int availableHeight) {
		int newChildWidth = Math.round(availableWidth * childPercentage);
        int newChildMargin = Math.round(availableWidth * childPaddingPercentage);

		// A zero width or height is skipped unless forceRedraw is set; otherwise cards are resized
		// only when the width, height or spacing differs from the last applied values.
		boolean reconfigureChildren = availableWidth > 0 && availableHeight > 0 && (currentChildWidth != newChildWidth || 
                currentChildHeight != availableHeight || currentChildMargin !=  newChildMargin);
		if (reconfigureChildren || forceRedraw) {
            forceRedraw = false;
			currentChildWidth = newChildWidth;
			currentChildHeight = availableHeight;
			currentChildMargin = newChildMargin;

			ViewGroup scrollContainer = (ViewGroup) getChildAt(0);
			int childCount = scrollContainer.getChildCount();
            boolean first_visible = true;
            int last_visible = childCount - 1;
            // Finds the last card that is not GONE, stopping at index 0. With the numbers below, a
            // single visible card is both first and last and gets 800 + 100 + 100 = 1000, the full
            // view width.
            while (last_visible > 0 && scrollContainer.getChildAt(last_visible).getVisibility() == View.GONE) {
                last_visible--;
            }
			for (int i = 0; i < childCount; ++i) {
                if (scrollContainer.getChildAt(i).getVisibility() != View.GONE) {
                    int childMargin_l = newChildMargin;
                    int childMargin_r = newChildMargin;
                    // For example, availableWidth 1000 with childPercentage 0.8 and
                    // childPaddingPercentage 0.05 gives newChildWidth 800, newChildMargin 50 and
                    // addedWidth 100, so middle cards are 800 wide with 50 padding on each side.
                    int addedWidth = (availableWidth - newChildWidth)/ 2;
                    int currentChildWidth = newChildWidth;
                    // The first visible card, and the last visible card, get addedWidth extra
                    // on their outer side so they can reach the center at the scroll ends. In the
                    // example above, that gives 900 wide with 150 left padding.
                    if (first_visible) {
                        first_visible = false;
                        childMargin_l = childMargin_l + addedWidth;
                        currentChildWidth = currentChildWidth + addedWidth;
                    }
                    if (i == last_visible) {
                        childMargin_r = childMargin_r + addedWidth;
                        currentChildWidth = currentChildWidth + addedWidth;
                    }
                    reconfigureChild(scrollContainer.getChildAt(i), currentChildWidth,
                            availableHeight, childMargin_l, childMargin_r);
                }
			}
            // With the >= 0 check in onLayout, this yields eight afterInitialLayoutDone calls, for
            // layoutPasses 7 down to 0; since the field starts at 0, the very first layout also
            // dispatches once.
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

        // notify listeners for several layout passes after the children were reconfigured
        if (layoutPasses >= 0) {
            layoutPasses--;
            dispatchInitialLayoutDone();
        }
    }

    private void reconfigureChild(View child, int updatedWidth, int updatedHeight, int margin_l, int margin_r) {
        child.setMinimumWidth(updatedWidth);
        child.setMinimumHeight(updatedHeight);
        ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
        childLayoutParams.width = updatedWidth;
        childLayoutParams.height = updatedHeight;
        child.setLayoutParams(childLayoutParams);
        child.setPadding(margin_l, 0, margin_r, 0);
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
		int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Resizing before super.onMeasure lets the new layout params take effect in this same
		// pass.
		reconfigureChildren(availableWidth, availableHeight);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super.onTouchEvent runs first. If it calls the overridden fling during ACTION_UP,
        // mBeingDragged is already false, so only onFling is dispatched and not onDragStop.
        boolean handled = super.onTouchEvent(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                mBeingDragged = true;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mBeingDragged) {
                    dispatchDragStop();
                    mBeingDragged = false;
                }
            }
        }
        return handled;
    }

	@Override
	public void addScrollListener(ScrollListener listener) {
		mScrollListeners.add(listener);
	}
	

	@Override
	public int getChildCenterOffset(View child) {
		int childLeft = UiUtils.getXChildOffsetInParent(this, child);
		int childWidth = child.getWidth();
		// For example, a card with left 900 and width 800 in a 1000-wide view gives 900 + 400 -
		// 500 = 800.
		int childCenterOffset = (childLeft + (childWidth / 2)) - (getWidth() / 2);
		return childCenterOffset;
	}
	
	@Override
	public void scrollTo(int childIndex, boolean smooth) {
        // Subtracts each hidden card among indexes 0 through childIndex, so index 3 with card 1
        // hidden gives 2, and at width 800 that is x 1600. The visible card of rank k has its
        // center at addedWidth + k·width + width/2, which is the view center when scrollX is
        // k·width.
        int skipped = childIndex;
        for (int i = 0; i <= childIndex; i++) {
            if (!getCardAtPositionVisibile(i)) {
                skipped--;
            }
        }
        if (skipped < 0) skipped = 0;
		int destinationX = skipped * currentChildWidth;
		if (smooth) {
			smoothScrollTo(destinationX, 0);
		} else {
			scrollTo(destinationX, 0);
		}
	}

    private void dispatchInitialLayoutDone() {
        for (ScrollListener listener : mScrollListeners) listener.afterInitialLayoutDone();
    }

	private void dispatchDragStop() {
		for (ScrollListener listener : mScrollListeners) listener.onDragStop();
	}

    private void dispatchFling(int velocityX) {
        for (ScrollListener listener : mScrollListeners) listener.onFling(velocityX);
    }

    @Override
    public void fling(int velocityX) {
        // Does not call super, so the view never runs its own fling and the listeners decide where
        // to settle.
        mBeingDragged = false;
        dispatchFling(velocityX);
    }

    @Override
    public void hideCardAtPosition(int childIndexToHide) {
        ViewGroup scrollContainer = (ViewGroup) getChildAt(0);
        View cardToHide = scrollContainer.getChildAt(childIndexToHide);
        // Setting GONE requests a new layout, and forceRedraw makes the following onMeasure redo
        // the card sizes and end padding.
        cardToHide.setVisibility(GONE);
        forceRedraw = true;
        invalidate();
    }

    @Override
    public void showCardAtPosition(int i) {
        ViewGroup scrollContainer = (ViewGroup) getChildAt(0);
        View cardToHide = scrollContainer.getChildAt(i);
        cardToHide.setVisibility(VISIBLE);
        forceRedraw = true;
        invalidate();
    }

    @Override
    public boolean getCardAtPositionVisibile(int i) {
        // i must be a valid index in the card container, since getChildAt returns null otherwise.
        ViewGroup scrollContainer = (ViewGroup) getChildAt(0);
        View v = scrollContainer.getChildAt(i);
        return v.getVisibility() != GONE;
    }
}
