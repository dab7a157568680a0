/*
 * Timer task that asks the main view model to refresh the connection time.
 */
package com.rallerex.vyprvpn.app.ui.main;

import java.util.TimerTask;

public final class ConnectionTimerTask extends TimerTask {

    public final MainViewModel viewModel;

    public ConnectionTimerTask(MainViewModel mainViewModel) {
        this.viewModel = mainViewModel;
    }

    @Override
    public final void run() {
        MainViewModel mainViewModel = this.viewModel;
        mainViewModel.updateConnectionTime();
    }
}
