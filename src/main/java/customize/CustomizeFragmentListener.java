/*
 * Single-method callback that is handed a CustomizeFragment instance.
 */
package customize;

import com.rallerex.vyprvpn.app.ui.customize.CustomizeFragment;

public interface CustomizeFragmentListener {
    void onFragmentReady(CustomizeFragment customizeFragment);
}
