/*
 * Runs the create-account screen twice against an API stub. In the first round the user name is
 * sent straight to the stub beforehand. In the second the API host points where nothing listens.
 * Both rounds use one helper, which fills the fields and clicks the button. It checks the progress
 * bar while the request runs, then waits for a new dialog and checks its title, the hidden
 * progress bar and the re-enabled button.
 */
package oldui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import apistub.ApiStubServer;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.api.ApiClient;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.datamodel.request.CreateAccountRequest;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.CreateAccountOrLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older create-account screen: a create request that the server refuses, or that fails,
 * ends the wait with the poor-connection dialog and gives the button back.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountOrLoginActivityTest {

    @Test
    public void refusedOrFailedAccountEndsTheWait() throws Exception {
        // Port 0 lets the stub take any free port, which baseUrl then reports; the finally block
        // stops the stub even when an assertion fails.
        ApiStubServer stub = new ApiStubServer(0).start();
        try {
            // The name is taken, so the screen's request is refused with 400.
            assertEquals(200, new ApiClient.Builder(stub.baseUrl()).build()
                    .createUbaAccount(new CreateAccountRequest("old@example.org", "secret-4")).execute().code());
            // The screen reads its API host from these settings, so the host must be set before
            // the activity is built and its request is sent.
            UserSettingsWrapper.getInstance(VpnApplication.getInstance()).setCurrentApiHostName(stub.baseUrl());
            CreateAccountOrLoginActivity activity = Robolectric.buildActivity(CreateAccountOrLoginActivity.class).setup().get();
            createAndAwaitDialog(activity, "old@example.org");

            // Nothing answers: the call fails.
            UserSettingsWrapper.getInstance(VpnApplication.getInstance()).setCurrentApiHostName("http://localhost:1");
            createAndAwaitDialog(activity, "new@example.org");
        } finally {
            stub.stop();
        }
    }

    private static void createAndAwaitDialog(CreateAccountOrLoginActivity activity, String username) throws InterruptedException {
        // The latest dialog is captured before the click, so the wait below ends only on a dialog
        // created by this round and not on one left from an earlier round.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) activity.findViewById(R.id.loginscreen_username)).setText(username);
        ((EditText) activity.findViewById(R.id.loginscreen_password)).setText("secret-4");
        Button button = activity.findViewById(R.id.loginscreen_login_button);
        button.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // Polls for up to 20 seconds. Each round sleeps 50 ms so the request can finish off the
        // main thread, then idles the main looper so the result posted to it runs; that makes at
        // most about 400 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog after the create request", dialog != before && dialog.isShowing());
        assertEquals(activity.getString(R.string.create_account_poor_connection_title),
                ((MaterialDialog) dialog).getTitleView().getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(button.isEnabled() && button.isClickable());
        // Dismissing here leaves no dialog showing when the next round begins.
        dialog.dismiss();
    }
}
