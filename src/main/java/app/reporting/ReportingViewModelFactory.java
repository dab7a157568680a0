/*
 * An AndroidViewModel rather than a factory: it keeps the Application through its superclass and
 * exposes the preferences, analytics and Sentry managers it is given as public final fields, with
 * no behavior of its own.
 */
package app.reporting;

import android.app.Application;

import com.rallerex.vyprvpn.app.common.analytics.SentryManager;
import com.rallerex.vyprvpn.mixpanel.MixpanelManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

public final class ReportingViewModelFactory extends androidx.lifecycle.AndroidViewModel {
    public final VyprPreferences vyprPreferences;
    public final MixpanelManager mixpanelManager;
    public final SentryManager sentryManager;

    public ReportingViewModelFactory(
            Application application,
            VyprPreferences vyprPreferences,
            MixpanelManager mixpanelManager,
            SentryManager sentryManager) {
        super(application);
        this.vyprPreferences = vyprPreferences;
        this.mixpanelManager = mixpanelManager;
        this.sentryManager = sentryManager;
    }
}
