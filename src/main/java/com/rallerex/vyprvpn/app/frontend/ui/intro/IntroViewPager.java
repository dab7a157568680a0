package com.rallerex.vyprvpn.app.frontend.ui.intro;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

public class IntroViewPager extends ViewPager {

    public IntroViewPager(Context context) {
        super(context);
    }

    public IntroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * X position at ACTION_DOWN, compared against later move events to tell the swipe direction.
     */
    float touchStartX;

    /**
     * Whether the edge toast has already been shown during the current gesture.
     */
    boolean edgeToastShown;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = touchX;
                edgeToastShown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (edgeToastShown) {
                    break;
                }
                // Swiping towards the previous page while on the first page
                if (touchStartX < touchX && getCurrentItem() == 0) {
                    Toast.makeText(getContext(), "top", Toast.LENGTH_SHORT).show();
                    edgeToastShown = true;
                }

                // Swiping towards the next page while on the last page
                else if (touchStartX > touchX && getCurrentItem() == getAdapter().getCount() - 1) {
                    Toast.makeText(getContext(), "bottom", Toast.LENGTH_SHORT).show();
                    edgeToastShown = true;
                }
        }
        // Always defers to ViewPager, so paging and interception decisions themselves are
        // unchanged.
        return super.onInterceptTouchEvent(event);
    }
}
