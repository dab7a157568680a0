/*
 * Handles window insets for a DrawerLayout. It passes the insets to the layout's children, then
 * decides whether the layout needs to draw. Drawing is skipped only when there is no top
 * system-window inset and no background. It then asks for a new layout and returns the insets with
 * the system-window part consumed.
 */
package app.ui;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        boolean willNotDraw = false;
        boolean hasTopInset;
        boolean noBackground;
        // The cast assumes the listener is attached only to a DrawerLayout; any other view throws
        // ClassCastException.
        DrawerLayout drawerLayout = (DrawerLayout) v;
        if (insets.getSystemWindowInsetTop() > 0) {
            hasTopInset = true;
        } else {
            hasTopInset = false;
        }
        drawerLayout.setChildInsets(insets, hasTopInset);
        // Skip drawing when there is neither a top inset nor a background to draw.
        if (!hasTopInset) {
            if (drawerLayout.getBackground() == null) {
                noBackground = true;
            } else {
                noBackground = false;
            }
            if (noBackground) {
                willNotDraw = true;
            }
        }
        drawerLayout.setWillNotDraw(willNotDraw);
        drawerLayout.requestLayout();
        // Returning consumed insets marks the system-window insets as used, so they are not
        // applied a second time further down.
        return insets.consumeSystemWindowInsets();
    }
}
