/*
 * Holds the streams and worker threads used to talk to an OpenVPN process: a local socket with its
 * reader and writer, and the process's standard output. startStdoutReader wraps the process
 * output, then gives stdoutThread a task that reads one line per run and passes it to the
 * callback's handleOutputLine, or reports a communication error through dispatchEvent. Callers
 * must set callback and create and start stdoutThread before calling it.
 */
package app.vpn.core;

import android.net.LocalSocket;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import vpn.management.OpenVpnManager;

public final class CommOperator {

    public LocalSocket socket;
    public CommThread socketThread;
    public BufferedReader socketReader;
    public BufferedWriter socketWriter;
    public OpenVpnManager callback;
    public BufferedReader stdoutReader;
    public CommThread stdoutThread;

    /**
     * Worker that sleeps until a task is set, then runs that task again and again, since the task
     * is never cleared; a wakeup or interrupt while no task is set just goes round the loop and
     * checks again.
     */
    public final class CommThread extends Thread {
        public Runnable task = null;

        @Override
        public final void run() {
            while (true) {
                Runnable taskToRun;
                synchronized (this) {
                    taskToRun = task;
                    if (taskToRun == null) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // Runs outside the monitor, so a long blocking read does not stop another thread
                // from taking the lock to replace the task.
                if (taskToRun != null) taskToRun.run();
            }
        }
    }
    public final void startStdoutReader(final Process process) throws IOException {
        stdoutReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Closing the process's standard input gives it end-of-file at once, as this code never
        // writes to it.
        process.getOutputStream().close();

        // Setting the task and calling notify under the thread's own monitor matches the lock in
        // CommThread.run, so the waiting thread sees the new task; notify without holding the lock
        // would throw.
        synchronized (stdoutThread) {
            stdoutThread.task = new Runnable() {
                String line;

                @Override
                public final void run() {
                    final OpenVpnManager callerCopy = callback;
                    try {
                        line = stdoutReader.readLine();

                        // A null line means EOF has been reached
                        if (line == null) {
                            final String errorMessage = "readline() call on CommOperator stdout thread returned null";
                            callerCopy.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                                    new Object[]{errorMessage},
                                    new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Null inbound message in stdout comm thread", "CommOperator", null, null));
                            return;
                        }
                        // Blank lines are dropped, and every other line goes to the callback
                        // whole.
                        if (!line.equals("")) callerCopy.handleOutputLine(line);
                    } catch (IOException e) {
                        Timber.e(e);
                        final String exceptionMessage = e.getMessage();
                        final String errorMessage = "readline() call on CommOperator stdout thread threw IOException";
                        callerCopy.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                                new Object[]{errorMessage},
                                new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Unable to read socket line in stdout comm thread", "CommOperator", e.toString(), exceptionMessage == null ? "" : exceptionMessage));
                    }
                }
            };
            stdoutThread.notify();
        }
    }
}
