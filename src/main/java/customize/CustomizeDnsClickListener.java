/*
 * Click handler shared by two rows of the customize screen. On click it asks the fragment to open
 * either the DNS page or the protocol page through navigateToSubpage, passing the matching
 * navigation action and DestinationAfterLogin value.
 */
package customize;

import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.customize.CustomizeFragment;
import com.rallerex.vyprvpn.app.ui.login.LoginFragment;

import androidx.navigation.ActionOnlyNavDirections;

public final class CustomizeDnsClickListener implements View.OnClickListener {
    // 0 opens the DNS page, any other value the protocol page.
    public final int type;
    public final CustomizeFragment fragment;

    public CustomizeDnsClickListener(CustomizeFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 selects the DNS page; every other value, negative ones included, reaches the
        // default branch.
        switch (this.type) {
            case 0:
                CustomizeFragment customizeFragment = this.fragment;
                // The action id and the DestinationAfterLogin value must name the same page, or
                // the two would disagree.
                customizeFragment.navigateToSubpage(new ActionOnlyNavDirections(R.id.action_customizeFragment_to_dnsFragment), LoginFragment.DestinationAfterLogin.DNS);
                break;
            default:
                CustomizeFragment customizeFragment2 = this.fragment;
                customizeFragment2.navigateToSubpage(new ActionOnlyNavDirections(R.id.action_customizeFragment_to_protocolFragment), LoginFragment.DestinationAfterLogin.PROTOCOLS);
                break;
        }
    }
}
