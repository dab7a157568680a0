/*
 * Click handler shared by two rows of the customize screen. On click it asks the fragment to open
 * either the public Wi-Fi page or the per-app connection page through navigateToSubpage, passing a
 * plain navigation action together with the matching DestinationAfterLogin value.
 */
package customize;

import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.customize.CustomizeFragment;
import com.rallerex.vyprvpn.app.ui.login.LoginFragment;

import androidx.navigation.ActionOnlyNavDirections;

public final class CustomizeWifiClickListener implements View.OnClickListener {
    // 0 opens the public Wi-Fi page, any other value the per-app connection page.
    public final int type;
    public final CustomizeFragment fragment;

    public CustomizeWifiClickListener(CustomizeFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 selects the Wi-Fi page; every other value, including negatives, takes the default
        // branch.
        switch (this.type) {
            case 0:
                CustomizeFragment customizeFragment = this.fragment;
                // This action id routes to the Wi-Fi protection page and is paired with
                // PUBLIC_WIFI_PROTECTION; keep both in step when changing either.
                customizeFragment.navigateToSubpage(new ActionOnlyNavDirections(R.id.action_customizeFragment_to_cyneRoFragment), LoginFragment.DestinationAfterLogin.PUBLIC_WIFI_PROTECTION);
                break;
            default:
                CustomizeFragment customizeFragment2 = this.fragment;
                customizeFragment2.navigateToSubpage(new ActionOnlyNavDirections(R.id.action_customizeFragment_to_connectionPerAppFragment), LoginFragment.DestinationAfterLogin.CONNECTION_PER_APP);
                break;
        }
    }
}
