/*
 * Puts the settings into don't-save-password mode with a login and a valid session, and checks
 * that getPassword returns null. It then takes the activity intent that call started from the
 * application's queue and launches RequestPasswordActivity with it. Last, it checks the dialog's
 * password field and its negative button text.
 */
package oldui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.RequestPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * In don't-save-password mode with a session that was valid, UserSettingsWrapper.getPassword has
 * no password to give and starts RequestPasswordActivity from outside the app; that screen asks
 * for the password again in its dialog, with the Dismiss button of the outside-app form.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPasswordActivityTest {

    @Test
    public void passwordRequestFromSettingsShowsThePasswordScreen() {
        VpnApplication app = VpnApplication.getInstance();
        UserSettingsWrapper settings = UserSettingsWrapper.getInstance(app);
        settings.setLogin("user@example.com");
        settings.setDontSavePasswordEnabled(true);
        settings.setSessionValid(true);

        // The call itself starts the activity, and the intent is popped from the application right
        // after; any activity started between the two steps would be returned in its place.
        assertNull(settings.getPassword());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPasswordActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("ShownOutsideApp", false));

        // Building with the captured intent carries the ShownOutsideApp extra into the screen, and
        // idling the main looper runs pending main-thread work before the dialog is read.
        Robolectric.buildActivity(RequestPasswordActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog returns the most recently shown dialog, which the cast takes to be this
        // screen's AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View password = dialog.findViewById(R.id.request_password_edit_text);
        assertNotNull(password);
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals(app.getString(R.string.request_password_dialog_dismiss),
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
