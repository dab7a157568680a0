/*
 * Shows a two-button prompt and, when the decline button is tapped, moves a logged-in user on to
 * the main screen. onCreate inflates the layout, looks up both buttons and attaches the listener
 * fields, and the decline listener calls openMainIfLoggedIn, which reads the shared account state
 * held by the application instance.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.frontend.ui.VyprActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ActivityMain;

public class UpgradeAccountPromptActivity extends VyprActivity {
    private Button upgradeButton;
    private Button doNotUpgradeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, or the lookups find no buttons and
        // setting listeners fails.
        setContentView(R.layout.activity_upgrade_account_prompt);

        upgradeButton = (Button) findViewById(R.id.upgrade_account_prompt_upgrade_button);
        doNotUpgradeButton = (Button) findViewById(R.id.upgrade_account_prompt_do_not_upgrade_button);

        // The listener fields are initialised when the activity object is constructed, so they are
        // already set by the time onCreate runs.
        upgradeButton.setOnClickListener(upgradeClickListener);
        doNotUpgradeButton.setOnClickListener(doNotUpgradeClickListener);
    }

    // Opens the main screen as a fresh task when the account state allows it.
    private void openMainIfLoggedIn() {
        // When the user is not logged in, nothing happens and this prompt stays on screen.
        if (VpnApplication.getInstance().accountState.isLoggedIn()) {
            Intent intent = new Intent(this, ActivityMain.class);
            // NEW_TASK together with CLEAR_TASK empties the existing task, so pressing back from
            // the main screen cannot return to this prompt or any screen that was below it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    View.OnClickListener upgradeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    View.OnClickListener doNotUpgradeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openMainIfLoggedIn();
        }
    };
}
