/*
 * Click listener that opens the main activity's start-edge drawer when kind is 0 and closes every
 * open drawer for any other kind.
 */
package app.callbacks;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.rallerex.vyprvpn.app.ui.MainActivity;

public final class NavDrawerClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int kind;
    public NavDrawerClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                DrawerLayout drawer = activity.getBinding().drawerLayout;
                // 8388611 is Gravity.START. If the layout has no child at that gravity, the click
                // throws rather than doing nothing.
                drawer.openDrawer(8388611);
                return;
            }
            default: {
                // closeDrawers acts on all drawers of the layout, so this branch needs no gravity
                // and does nothing when none is open.
                activity.getBinding().drawerLayout.closeDrawers();
                return;
            }
        }
    }
}
