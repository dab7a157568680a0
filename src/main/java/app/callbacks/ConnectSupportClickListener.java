/*
 * Click listener for the main activity: kind 0 requests a connection of type UI_IN_APP through the
 * business logic the activity provides, and any other kind navigates to the support screen and
 * closes the drawer.
 */
package app.callbacks;

import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.ui.MainActivity;

import androidx.navigation.ActionOnlyNavDirections;
import app.ext.ActivityNavigationKt;

public final class ConnectSupportClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int kind;
    public ConnectSupportClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                activity.getBusinessLogicUiLazy().get().connect(AppConstants.ConnectType.UI_IN_APP);
                // The clicked view is disabled right after the connect request, so further taps on
                // it do nothing until other code enables it again.
                view.setEnabled(false);
                return;
            }
            default: {
                ActivityNavigationKt.navigate(activity, new ActionOnlyNavDirections(R.id.action_global_supportFragment), null, 14);
                activity.getBinding().drawerLayout.closeDrawers();
                return;
            }
        }
    }
}
