/*
 * Click handler shared by two rows of the customize screen. On click it asks the fragment to open
 * one of two subpages through navigateToSubpage, passing a plain navigation action together with
 * the DestinationAfterLogin value of that page.
 */
package customize;

import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.customize.CustomizeFragment;
import com.rallerex.vyprvpn.app.ui.login.LoginFragment;

import androidx.navigation.ActionOnlyNavDirections;

public final class CustomizeConnectionClickListener implements View.OnClickListener {
    // 0 opens the connection type page, any other value the connect-on-start page.
    public final int type;
    public final CustomizeFragment fragment;

    public CustomizeConnectionClickListener(CustomizeFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Any nonzero type falls through to the default branch, so 1 and 7 both open the
        // connect-on-start page.
        switch (this.type) {
            case 0:
                CustomizeFragment customizeFragment = this.fragment;
                // Each branch pairs a navigation action id with the DestinationAfterLogin value
                // for the same page, so adding a page means adding both.
                customizeFragment.navigateToSubpage(new ActionOnlyNavDirections(R.id.action_customizeFragment_to_connectionTypeFragment), LoginFragment.DestinationAfterLogin.CONNECTION_TYPE);
                break;
            default:
                CustomizeFragment customizeFragment2 = this.fragment;
                customizeFragment2.navigateToSubpage(new ActionOnlyNavDirections(R.id.action_customizeFragment_to_connectOnAndroidStartFragment), LoginFragment.DestinationAfterLogin.CONNECT_WHEN_ANDROID_STARTS);
                break;
        }
    }
}
