/*
 * Runs on a Timer to refresh the connected-time display. It turns the milliseconds since startTime
 * on the elapsedRealtime clock into hours, minutes and seconds and passes them to the fragment.
 */
package com.rallerex.vyprvpn.app.ui.connectiondetails;

import android.os.SystemClock;

import java.util.TimerTask;

public final class ConnectionTimerTask extends TimerTask {
    public final long startTime;
    public final ConnectionDetailsFragment fragment;

    public ConnectionTimerTask(final long startTime, final ConnectionDetailsFragment fragment) {
        this.startTime = startTime;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // For example, 3,725,000 ms elapsed gives 3725 s, which is 1 hour, 2 minutes and 5
        // seconds. startTime must come from SystemClock.elapsedRealtime for the difference to be
        // meaningful.
        int elapsedSeconds = (int) (SystemClock.elapsedRealtime() - this.startTime) / 1000;
        int hours = elapsedSeconds / 3600;
        int minutes = (elapsedSeconds % 3600) / 60;
        int seconds = elapsedSeconds % 60;
        ConnectionDetailsFragment fragment = this.fragment;
        fragment.showTimeConnected(hours, minutes, seconds);
        return;
    }
}
