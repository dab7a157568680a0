/*
 * Snaps a scroll subject to one of a list of child views. It registers itself as the subject's
 * scroll listener, and on a drag stop or fling it picks the visible child whose center is nearest
 * the view center and scrolls there. The chosen index is stored in mDefaultChildIndex, moves at
 * most one position per snap, and is reported to an optional center listener. After layouts it
 * jumps to the stored index without animation.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom.carousel;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Carouselizer can be attached to a {@link ScrollSubject} to make it
 * scroll to the nearest managed child
 */
public class Carouselizer implements ScrollListener {
    public interface CenterListener {
        void onItemSelected(int currentItemIndex);
    }

	private List<View> mChildren = new ArrayList<View>();
    /**
     * Starts as the default index and, after each snap, holds the index of the centered child.
     */
    private int mDefaultChildIndex = 0;
	private ScrollSubject mScrollSubject;
    private CenterListener centerListener;

	public Carouselizer(ScrollSubject scrollView) {
        mScrollSubject = scrollView;
		mScrollSubject.addScrollListener(this);
	}

    public void setDefaultChildIndex(int defaultChildIndex) {
        this.mDefaultChildIndex = defaultChildIndex;
    }

	public void setCarouselFocusChildren(View... carouselize) {
		// The order must match the subject's card indexes, since index i here is checked with
		// getCardAtPositionVisibile(i).
		mChildren = Arrays.asList(carouselize);
	}

    public void setPriorityChildren(View... prioritize) {
        for (final View child : prioritize) {
            child.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // let the touched view handle the click
                    return false;
                }
            });
        }
    }

	@Override
	public void onDragStop() {
		centerClosestChild(0);
	}

    @Override
    public void onFling(int velocityX) {
        // Adds the negated, scaled velocity to every child offset before distances are compared;
        // for example, velocityX 2000 adds -200.
        centerClosestChild(-velocityX / 10);
    }

    @Override
    public void afterInitialLayoutDone() {
        if (mChildren.size() > mDefaultChildIndex) {
            mScrollSubject.scrollTo(mDefaultChildIndex, false);
        }
    }

    public void centerClosestChild(int unappliedOffset) {
		int lowestCdistance = Integer.MAX_VALUE;
		int nextChildIndex = mDefaultChildIndex;

		for (int i = 0; i < mChildren.size(); ++i) {
			View child = mChildren.get(i);
            if (mScrollSubject.getCardAtPositionVisibile(i)) {
                int cDistance = Math.abs(mScrollSubject.getChildCenterOffset(child) + unappliedOffset);
                if (cDistance < lowestCdistance) {
                    lowestCdistance = cDistance;
                    nextChildIndex = i;
                }
            }
		}

        // Limits a snap to one step: from index 1 with nearest child 4 it moves to 2, while from 1
        // to 2 it moves directly.
        if (Math.abs(nextChildIndex - mDefaultChildIndex) > 1) {
            mDefaultChildIndex = (int) (mDefaultChildIndex + Math.signum(nextChildIndex - mDefaultChildIndex));
        } else {
            mDefaultChildIndex = nextChildIndex;
        }
        mScrollSubject.scrollTo(mDefaultChildIndex, true);

        if (centerListener != null) {
            centerListener.onItemSelected(mDefaultChildIndex);
        }
	}

    public void setCenterListener(CenterListener centerListener) {
        this.centerListener = centerListener;
    }

    public void HideCardAtPosition(int i) {
        mScrollSubject.hideCardAtPosition(i);
    }

    public void ShowCardAtPosition(int i) {
        mScrollSubject.showCardAtPosition(i);
    }
}
