package com.rallerex.vyprvpn.app.frontend;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

/**
 * View helpers of the older screens: offsets of a descendant inside an ancestor, and hiding the
 * soft keyboard.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Left edge of child measured from the left edge of parent, adding up the offsets of every
     * view between the two.
     */
    public static int getXChildOffsetInParent(View parent, View child) {
        int offset = 0;
        View view = child;
        while (view != null && view != parent) {
            offset += view.getLeft();
            ViewParent viewParent = view.getParent();
            view = viewParent instanceof View ? (View) viewParent : null;
        }
        return offset;
    }

    /**
     * Top edge of child measured from the top edge of parent, adding up the offsets of every view
     * between the two.
     */
    public static int getYChildOffsetInParent(View parent, View child) {
        int offset = 0;
        View view = child;
        while (view != null && view != parent) {
            offset += view.getTop();
            ViewParent viewParent = view.getParent();
            view = viewParent instanceof View ? (View) viewParent : null;
        }
        return offset;
    }

    public static void hideVirtualKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
