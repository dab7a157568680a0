package listeners;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.ActionOnlyNavDirections;

import com.rallerex.vyprvpn.app.R;

import app.ext.FragmentExtensionsKt;

/**
 * The TV screens' buttons: kind 5 (get started) opens sign-in; the about buttons (kinds 3, 6 and 7:
 * get started, sign-in and main) open the TV settings and information screen.
 */
public final class AboutActionClickListener implements View.OnClickListener {
    public final Fragment fragment;
    public final int kind;

    public AboutActionClickListener(Fragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        int destination = kind == 5 ? R.id.action_global_loginFragment : R.id.action_global_settingsMainTvFragment;
        FragmentExtensionsKt.navigateWithOptions(fragment, new ActionOnlyNavDirections(destination), null);
    }
}
