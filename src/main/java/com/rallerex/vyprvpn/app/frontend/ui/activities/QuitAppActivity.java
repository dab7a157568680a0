package com.rallerex.vyprvpn.app.frontend.ui.activities;

import com.rallerex.vyprvpn.app.frontend.ui.ToolbarActivity;

/**
 * Finishes itself on every resume, so it never stays visible.
 */
public class QuitAppActivity extends ToolbarActivity {

    @Override
    protected void onResume() {
        super.onResume();

        // Activity is only shown long enough to finish it...
        finish();
    }

}
