/*
 * Provides a full-screen, transparent system alert container that shows one overlay view inside a
 * wrapper, placed to the left of a given screen point and kept within the container's bounds. Taps
 * on the container itself go to an outside-click listener, while touches on the overlay are
 * consumed. The wrapper reruns the placement whenever its own size changes, so the position is
 * corrected once the overlay has been measured.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class OverlayContainer extends LinearLayout {
    /**
     * Window parameters used as this view's layout params: a full-screen system alert window that
     * never takes key focus and lets touches outside its bounds pass to the windows behind.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSPARENT);

    OutsideClickListener outsideClickListener;

    private LinearLayout.LayoutParams overlayWrapperLayoutParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    private LinearLayout overlayWrapper;

    {
        // Runs after the LinearLayout super constructor and before the constructor body, so
        // getContext is already set and the wrapper exists when addView is called.
        overlayWrapper = new SizeChangeSensitiveLinearLayout(getContext());
    }

    private View hostedOverlay;
    private int[] hostedOverlayPosition;

    private ChildPrioritizerTouchListener childPrioritizerTouchListener = new ChildPrioritizerTouchListener();

    public OverlayContainer(Context context) {
        super(context);

        setLayoutParams(layoutParams);

        addView(overlayWrapper, overlayWrapperLayoutParams);

        // Fires for taps on the container area only; touches on the hosted overlay are consumed by
        // childPrioritizerTouchListener and do not reach here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (outsideClickListener != null) {
                    outsideClickListener.onOutsideClick();
                }
            }
        });
    }

    public void setOutsideClickListener(OutsideClickListener listener) {
        outsideClickListener = listener;
    }

    /**
     * The overlay must have no parent yet, because addView throws for a view that already has one;
     * the position array is kept by reference.
     */
    public void startHostingOverlay(View overlay, int[] position) {
        hostedOverlay = overlay;
        hostedOverlayPosition = position;

        setVisibility(View.VISIBLE);

        overlayWrapper.addView(overlay);
        // Before the wrapper is laid out, its width and height may still be zero; the later
        // onSizeChanged call repositions it.
        configureOverlayPosition();


        hostedOverlay.setOnTouchListener(childPrioritizerTouchListener);
    }

    /**
     * Places the overlay to the left of the spot provided in hostedOverlayPosition, with
     * boundary checking against this container.
     */
    private void configureOverlayPosition() {
        // For example, a point at x 500 with a 200-wide wrapper in a 1080-wide container gives
        // left 300, while a point at x 100 gives max(0, -100) = 0. With y 400, a container top at
        // screen y 60, height 1920 and a wrapper 300 high, top is min(1620, 340) = 340.
        int[] parentPos = new int[2];
        getLocationOnScreen(parentPos);

        int left = Math.max(0, hostedOverlayPosition[0] - overlayWrapper.getWidth());
        left = Math.min(getWidth() - overlayWrapper.getWidth(), left);

        int top = Math.max(0, hostedOverlayPosition[1]);
        top = Math.min(getHeight() - overlayWrapper.getHeight(), top - parentPos[1]);

        overlayWrapper.setX(left);
        overlayWrapper.setY(top);
    }

    public interface OutsideClickListener {
        public void onOutsideClick();
    }

    /**
     * Wrapper layout that repositions the overlay whenever its own size changes.
     */
    private class SizeChangeSensitiveLinearLayout extends LinearLayout {
        public SizeChangeSensitiveLinearLayout(Context context) {
            super(context);
        }

        /**
         * @param w        Current width of this view.
         * @param h        Current height of this view.
         * @param oldw     Old width of this view.
         * @param oldh     Old height of this view.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            configureOverlayPosition();
        }
    }

    private class ChildPrioritizerTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Stops the ancestors from intercepting this gesture, and returning true consumes it,
            // so no click reaches the container.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
    }
}
