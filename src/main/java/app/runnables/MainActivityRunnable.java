package app.runnables;

import android.view.View;

import com.rallerex.vyprvpn.app.ui.MainActivity;

/**
 * Runs on MainActivity at the end of an animation. Kind 1 ends the bottom bar's slide-out on
 * screens other than the tabs: the faded bar is then removed from the layout.
 */
public final class MainActivityRunnable implements Runnable {

    public final MainActivity activity;
    public final int kind;

    public MainActivityRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.getBinding().bottomNavBar.setVisibility(View.GONE);
    }
}
