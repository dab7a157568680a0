/*
 * Declares the injection entry point that supplies dependencies to LicenseFragment.
 */
package app.license;

import com.rallerex.vyprvpn.app.ui.license.LicenseFragment;

public interface LicenseComponent {
    void inject(final LicenseFragment fragment);
}
