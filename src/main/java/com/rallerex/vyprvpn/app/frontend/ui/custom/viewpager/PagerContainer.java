/*
 * Holds a single ViewPager and turns clipping off, so neighbouring pages can be drawn outside the
 * pager's bounds. The pager is resolved once and cached: it is either the first child from XML or
 * a new full-size pager the container adds itself. The adapter and page-limit setters go through
 * that cached pager.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that holds the carousel's {@link ViewPager} (its first child, or one it adds itself)
 * and lets neighbouring pages show past the pager's bounds.
 */
public class PagerContainer extends FrameLayout {

    private ViewPager pager;

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Clipping is off here and on the pager, so pages laid out beyond the pager's width stay
        // visible.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The pager is resolved as soon as the XML children exist, so a pager declared in XML is
        // adopted before any call could create a second one.
        getViewPager();
    }

    public ViewPager getViewPager() {
        if (pager == null) {
            // Only the first child is considered. If it is not a ViewPager, a new pager is created
            // and added after the existing children.
            if (getChildCount() > 0 && getChildAt(0) instanceof ViewPager) {
                pager = (ViewPager) getChildAt(0);
            } else {
                pager = new ViewPager(getContext());
                // A view created in code has no id of its own, so a unique one is generated for
                // it.
                pager.setId(generateViewId());
                addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            pager.setClipChildren(false);
        }
        return pager;
    }

    public void setAdapter(VPFragmentAdapter adapter) {
        getViewPager().setAdapter(adapter);
    }

    /**
     * Calling this before setAdapter still works, because getViewPager creates the pager on
     * demand.
     */
    public void setOffscreenPageLimit(int limit) {
        getViewPager().setOffscreenPageLimit(limit);
    }
}
