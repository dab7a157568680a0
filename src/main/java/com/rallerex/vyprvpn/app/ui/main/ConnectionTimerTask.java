package com.rallerex.vyprvpn.app.ui.main;

import androidx.lifecycle.u_2;

import java.util.TimerTask;

/**
 * run executes on the Timer's thread. It only launches a coroutine on a scope from the view model
 * and returns, so the timer thread is never held by the work.
 */
public final class ConnectionTimerTask extends TimerTask {

    public final MainViewModel viewModel;

    public ConnectionTimerTask(MainViewModel mainViewModel) {
        this.viewModel = mainViewModel;
    }

    @Override
    public final void run() {
        MainViewModel mainViewModel = this.viewModel;
        qd.f_2.b(u_2.b(mainViewModel), null, null, new MainViewModel$startConnectionTimer$1$1(mainViewModel, null), 3);
    }
}
