package com.rallerex.vyprvpn.app.frontend.ui.custom.carousel;

import android.view.View;

/**
 * Lets Carouselizer drive a scrolling view. Index i always counts every card position, hidden ones
 * included.
 */
public interface ScrollSubject {
    /**
	 * add a subscriber to subject events
	 * @param listener
	 */
	public void addScrollListener(ScrollListener listener);
	/**
	 * get the number of pixels from center the child has yet to fall to become visibly perfectly 
	 * centered
	 * @param child
	 * @return the offset of the child's center from the view's center
	 */
	public int getChildCenterOffset(View child);
	/**
	 * go as close to the x position of the child i as possible
     * Ignore positions corresponding to hidden cards.
	 * @param i
	 * @param smooth
	 */
	public void scrollTo(int i, boolean smooth);
    public void hideCardAtPosition(int i);
    public void showCardAtPosition(int i);
    /**
     * True unless the card at i is GONE.
     */
    public boolean getCardAtPositionVisibile(int i);
}
