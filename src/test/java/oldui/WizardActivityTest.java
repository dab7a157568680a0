/*
 * Runs three checks on older screens under Robolectric. The wizard test clicks the switch on the
 * Wi-Fi page, checks the app setting it turns on, then presses Next until the button reads Done
 * and checks that one more press finishes the activity. The service test creates the service and
 * counts broadcasts sent explicitly to the settings receiver class. The launch test binds the
 * service to a live instance, then starts each listed screen with its own intent, collecting
 * failures instead of stopping at the first.
 */
package oldui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.frontend.ui.activities.AutoConnectActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ProductFeedbackActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.SplashActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.IntroductionActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.settings.SettingsActivity;
import com.rallerex.vyprvpn.app.frontend.ui.wizard.WifiFragment;
import com.rallerex.vyprvpn.app.common.MixPanelManager;
import com.rallerex.vyprvpn.app.service.VpnApplicationService;
import com.rallerex.vyprvpn.app.frontend.ui.wizard.WizardActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older app's screens (J40): the feature wizard (an old-support-library AppCompat screen), whose
 * page switch turns its feature on, Next walks the four phone pages and Done closes it; and the
 * declared older screens, each opened through its own intent.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    @Test
    public void pageSwitchTurnsFeatureOnAndDoneClosesAfterFourPages() {
        VpnApplication app = VpnApplication.getInstance();
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        // Idling lets fragment transactions queued during setup commit, so the fragment manager
        // holds the pages before they are searched.
        shadowOf(Looper.getMainLooper()).idle();

        for (Object page : wizard.getSupportFragmentManager().getFragments()) {
            if (page instanceof WifiFragment) {
                ((WifiFragment) page).getView().findViewById(R.id.switchToggle).performClick();
            }
        }
        assertTrue(app.appSettings.isCouwEnabled());

        Button next = wizard.findViewById(R.id.nextFeatureButton);
        // With four pages, three Next presses move from the first page to the last, where the
        // button text changes to Done; the fourth press closes the wizard.
        for (int i = 0; i < 3; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.wizard_activity_next_button_done), next.getText().toString());
        next.performClick();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void olderServiceTellsTheSettingsReceiverWhenCreated() {
        VpnApplication app = VpnApplication.getInstance();
        Robolectric.buildService(VpnApplicationService.class).create();
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts whose component is the receiver class count; implicit broadcasts
            // have a null component and are skipped.
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(MixPanelManager.SettingsEventReceiver.class.getName())) {
                sent.add(intent);
            }
        }
        assertEquals(1, sent.size());
        // The package manager must resolve the sent intent to exactly one receiver, which holds
        // only when that receiver is declared for the app.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(sent.get(0), 0).size());
    }

    @Test
    public void olderScreensOpenThroughTheirOwnIntents() {
        VpnApplication app = VpnApplication.getInstance();
        // The system binds the declared service the older screens reach through VpnUiController.
        Intent serviceIntent = new Intent(app, VpnApplicationService.class);
        // Registers the binder of a created service for this intent, so a bindService call from
        // any screen with an equal intent connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(app, VpnApplicationService.class),
                Robolectric.buildService(VpnApplicationService.class).create().get().onBind(serviceIntent));
        // Exceptions are gathered per screen, each tagged with its simple name, so one run names
        // every screen that fails; the final equality with an empty list prints them all.
        List<String> failed = new ArrayList<>();
        for (Class<? extends Activity> screen : List.of(SettingsActivity.class, AutoConnectActivity.class,
                IntroductionActivity.class, SplashActivity.class, ProductFeedbackActivity.class)) {
            try {
                Activity activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                activity.finish();
            } catch (RuntimeException e) {
                failed.add(screen.getSimpleName() + ": " + e);
            }
        }
        assertEquals(List.of(), failed);
    }
}
