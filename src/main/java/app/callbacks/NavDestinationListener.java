/*
 * Keeps the main activity's bottom bar in step with navigation: each destination change checks the
 * matching bottom item, shows or hides the bar with a 250 ms animation and locks the drawer
 * closed.
 */
package app.callbacks;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.MainActivity;

import app.runnables.MainActivityRunnable;
import android.os.Bundle;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

public final class NavDestinationListener implements NavController.OnDestinationChangedListener {

    public final MainActivity activity;
    public NavDestinationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        int destinationId = destination.getId();
        MainActivity activity = this.activity;
        // Only these three destinations have a bottom item; the selection is cleared before one
        // item is checked, and other destinations leave the checks unchanged.
        if (destinationId == R.id.mainFragment) {
            activity.clearBottomNavSelection();
            activity.getBinding().bottomNavItem1.setChecked(true);
        } else if (destinationId == R.id.customizeFragment) {
            activity.clearBottomNavSelection();
            activity.getBinding().bottomNavItem2.setChecked(true);
        } else if (destinationId == R.id.serverFragment) {
            activity.clearBottomNavSelection();
            activity.getBinding().bottomNavItem3.setChecked(true);
        }
        int currentId = destination.getId();
        if (currentId == R.id.mainFragment || currentId == R.id.serverFragment || currentId == R.id.customizeFragment) {
            // Made visible before animating so the slide-in can be seen even if the bar was hidden
            // earlier.
            activity.getBinding().bottomNavBar.setVisibility(View.VISIBLE);
            activity.getBinding().bottomNavBar.animate().translationY(0.0f).alpha(1.0f).setDuration(250).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            // Slides the bar down by its own height while fading out; a bar not yet measured has
            // height 0 and only fades. MainActivityRunnable kind 1 runs once the animation ends.
            float height = (float) activity.getBinding().bottomNavBar.getHeight();
            activity.getBinding().bottomNavBar.animate().translationY(height).alpha(0.0f).setDuration(250).setInterpolator(new AccelerateInterpolator()).withEndAction(new MainActivityRunnable(activity, 1)).start();
        }
        // 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED, set on every change, so no destination allows
        // swiping the drawer open.
        activity.getBinding().drawerLayout.setDrawerLockMode(1);
    }
}
