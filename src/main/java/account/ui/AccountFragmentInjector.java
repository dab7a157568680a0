/*
 * Declares the single hook through which an AccountFragment receives its dependencies.
 */
package account.ui;

import com.rallerex.vyprvpn.app.ui.account.AccountFragment;

public interface AccountFragmentInjector {
    void inject(AccountFragment accountFragment);
}
