/*
 * Click listener that navigates from the main activity to the account screen when kind is 0 and to
 * the about screen for any other kind, then closes the navigation drawer in both cases.
 */
package app.callbacks;

import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.MainActivity;

import androidx.navigation.ActionOnlyNavDirections;
import app.ext.ActivityNavigationKt;

public final class AccountAboutClickListener implements View.OnClickListener {

    public final MainActivity activity;
    /**
     * Selects the branch in onClick; only 0 is special, and every other value, negative ones
     * included, takes the about path.
     */
    public final int kind;
    public AccountAboutClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                ActivityNavigationKt.navigate(activity, new ActionOnlyNavDirections(R.id.action_global_accountFragment), null, 14);
                activity.getBinding().drawerLayout.closeDrawers();
                return;
            }
            default: {
                ActivityNavigationKt.navigate(activity, new ActionOnlyNavDirections(R.id.action_global_aboutFragment), null, 14);
                activity.getBinding().drawerLayout.closeDrawers();
                return;
            }
        }
    }
}
