package oldui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.frontend.ui.wizard.WifiFragment;
import com.rallerex.vyprvpn.app.frontend.ui.wizard.WizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older app's feature wizard (an old-support-library AppCompat screen): a page's switch turns
 * its feature on, Next walks the four phone pages and Done closes the wizard.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    @Test
    public void pageSwitchTurnsFeatureOnAndDoneClosesAfterFourPages() {
        VpnApplication app = VpnApplication.getInstance();
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        for (Object page : wizard.getSupportFragmentManager().getFragments()) {
            if (page instanceof WifiFragment) {
                ((WifiFragment) page).getView().findViewById(R.id.switchToggle).performClick();
            }
        }
        assertTrue(app.appSettings.isCouwEnabled());

        Button next = wizard.findViewById(R.id.nextFeatureButton);
        for (int i = 0; i < 3; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.wizard_activity_next_button_done), next.getText().toString());
        next.performClick();
        assertTrue(wizard.isFinishing());
    }
}
