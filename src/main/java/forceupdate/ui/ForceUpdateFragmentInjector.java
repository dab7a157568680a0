/*
 * Declares the single hook through which a ForceUpdateFragment receives its dependencies.
 */
package forceupdate.ui;

import com.rallerex.vyprvpn.app.ui.update.ForceUpdateFragment;

public interface ForceUpdateFragmentInjector {
    void inject(ForceUpdateFragment forceUpdateFragment);
}
