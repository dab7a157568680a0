package com.rallerex.vyprvpn.app.frontend.ui.custom.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Base {@link ViewGroup} for pagers that flip through pages supplied by a
 * {@link VPFragmentAdapter}.
 */
public abstract class AbstractViewPager extends ViewGroup {

    /**
     * Simple constructor to use when creating a view from code.
     */
    public AbstractViewPager(Context context) {
        // Keep all three constructors chained to ViewGroup so subclasses can be built both from
        // code and from layout inflation.
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     */
    public AbstractViewPager(Context context, AttributeSet attrs) {
        // Layout inflation calls this two-argument form, so a subclass that lacks it cannot be
        // declared in XML.
        super(context, attrs);
    }

    /**
     * Constructor that is called when inflating a view from XML with an
     * explicit default style.
     */
    public AbstractViewPager(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is passed to ViewGroup unchanged. A value of 0 applies no default style, which
        // matches the two-argument form.
        super(context, attrs, defStyle);
    }

    /**
     * Set the number of pages that should be retained to either side of the
     * current page in the view hierarchy in an idle state. Pages beyond this
     * limit will be recreated from the adapter when needed.
     * 
     * @param limit
     *            How many pages will be kept offscreen in an idle state.
     */
    public abstract void setOffscreenPageLimit(int limit);

    /**
     * Set the amount of space between pages.
     * 
     * @param marginPixels
     *            Spacing between pages in pixels
     */
    public abstract void setPageMargin(int marginPixels);

    /**
     * Set a new adapter for supplying pages
     */
    public abstract void setAdapter(VPFragmentAdapter adapter);

    /**
     * Set a listener that will be invoked whenever the page changes or is
     * incrementally scrolled. See
     * {@link AbstractViewPager.OnPageChangeListener}.
     * 
     * @param listener
     *            listener to set
     */
    public abstract void setOnPageChangeListener(
            OnPageChangeListener listener);

    /**
     * A PageChangeListener is notified when a view pager changes
     * its current page.
     *
     * @see AbstractViewPager#setOnPageChangeListener(OnPageChangeListener)
     */
    public interface OnPageChangeListener {

        /**
         * This method will be invoked when the current page is scrolled, either
         * as part of a programmatically initiated smooth scroll or a user
         * initiated touch scroll.
         *
         * @param position Position index of the first page currently being displayed.
         * 	              Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels);

        /**
         * This method will be invoked when a new page becomes selected.
         * Animation is not necessarily complete.
         *
	     * @param position Position index of the new selected page.
         */
        public void onPageSelected(int position);

        /**
         * Called when the scroll state changes. Useful for discovering when the
         * user begins dragging, when the pager is automatically settling to the
         * current page, or when it is fully stopped/idle.
         *
	     * @param state The new scroll state.
         */
        public void onPageScrollStateChanged(int state);
    }
}
