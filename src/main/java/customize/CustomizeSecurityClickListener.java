/*
 * Click handler shared by two rows of the customize screen. On click it opens the malicious-sites
 * or kill switch page through navigateToSubpage, using the typed actions that always send turn_on
 * as false.
 */
package customize;

import android.view.View;

import com.rallerex.vyprvpn.app.ui.customize.CustomizeFragment;
import com.rallerex.vyprvpn.app.ui.login.LoginFragment;

public final class CustomizeSecurityClickListener implements View.OnClickListener {
    // 0 opens the malicious sites page, any other value the kill switch page.
    public final int type;
    public final CustomizeFragment fragment;

    public CustomizeSecurityClickListener(CustomizeFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 selects the malicious-sites page; every other value takes the default branch.
        switch (this.type) {
            case 0:
                CustomizeFragment customizeFragment = this.fragment;
                // The 0 passed to each action's constructor is discarded, so the bundle contents
                // do not depend on it.
                customizeFragment.navigateToSubpage(new ActionCustomizeFragmentToBlockMaliciousSitesFragment(0), LoginFragment.DestinationAfterLogin.BLOCK_MALICIOUS_SITES);
                break;
            default:
                CustomizeFragment customizeFragment2 = this.fragment;
                customizeFragment2.navigateToSubpage(new ActionCustomizeFragmentToKillSwitchFragment(0), LoginFragment.DestinationAfterLogin.KILL_SWITCH);
                break;
        }
    }
}
