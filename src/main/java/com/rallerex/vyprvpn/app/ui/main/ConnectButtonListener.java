/*
 * Click handler that forwards connect button taps to the main fragment, ignoring which view was
 * clicked.
 */
package com.rallerex.vyprvpn.app.ui.main;

import android.view.View;

public final class ConnectButtonListener implements View.OnClickListener {

    public final MainFragment fragment;

    public ConnectButtonListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.connectBtnClicked();
    }
}
