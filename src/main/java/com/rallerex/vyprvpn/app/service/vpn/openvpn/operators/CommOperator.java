/*
 * Reads lines from the OpenVPN daemon and writes commands back to it over two channels, the
 * process stdout and a local management socket. The constructor starts two worker threads that
 * idle until a start method installs a one-read runnable, which each thread then runs over and
 * over. Each non-empty line goes to OpenVpnManager.inboundMessage. End of stream or a read failure
 * is reported as a communication error event. sendMessage and sendFileDescriptor use the socket
 * and writer that startOpenVpnDemonSocketCommThread sets, so that method must run first; before
 * it, both fields are null.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.operators;

import android.net.LocalSocket;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.app.service.vpn.openvpn.OpenVpnManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CommOperator {
    private final static String TAG = "CommOperator";

    /**
     * Null until startOpenVpnDemonSocketCommThread stores it; also used to attach descriptors to
     * outgoing writes.
     */
    private LocalSocket mManagementFileSocket;
    private OpenVpnManager mOpenVpnManager;
    private BufferedReader mLocalSocketReader;
    private BufferedWriter mLocalSocketWriter;
    private BufferedReader mProcessStdoutReader;
    private CommOperatorLoopingThread mLocalSocketReaderThread;
    private CommOperatorLoopingThread mStdOutReaderThread;

    public CommOperator(OpenVpnManager openVpnManager) {
        mOpenVpnManager = openVpnManager;

        // Start worker threads, it will block on receiving messages from openvpn
        // demon until its properly set-up.
        mStdOutReaderThread = new CommOperatorLoopingThread();
        mLocalSocketReaderThread = new CommOperatorLoopingThread();

        mStdOutReaderThread.start();
        mLocalSocketReaderThread.start();
    }



    public void startOpenVpnDemonStdoutCommThread(Process openVpnProcess) throws IOException {
        mProcessStdoutReader = new BufferedReader(new InputStreamReader(openVpnProcess.getInputStream()));

        //close the daemon's stdin stream
        openVpnProcess.getOutputStream().close();
        
        // Each run performs a single blocking readLine; the looping thread calls it repeatedly, so
        // one iteration handles one line.
        Runnable r = new Runnable() {
            String inboundDemonMessage;

            @Override
            public void run() {
                try {
                    inboundDemonMessage = mProcessStdoutReader.readLine();
                    // A null line means the stream ended; the runnable stays installed, so every
                    // later iteration sends this event again until the stdout thread is stopped.
                    if (inboundDemonMessage == null) {
                        mOpenVpnManager.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION, "readline() call on CommOperator stdout thread returned null");
                    } else if (!inboundDemonMessage.equals("")) {
                        mOpenVpnManager.inboundMessage(inboundDemonMessage, null);   //stdout messages don't have file descriptors
                    }
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                    mOpenVpnManager.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION, "readline() call on CommOperator stdout thread threw IOException");
                }
            }
        };

        mStdOutReaderThread.startLoopingRunnable(r);
    }

    public void stopOpenVpnDemonStdoutCommThread() {
        // Only clears the runnable: a readLine already blocked still finishes and its line is
        // still delivered, then the thread goes back to waiting.
        mStdOutReaderThread.resetLooper();
    }

    public void startOpenVpnDemonSocketCommThread(LocalSocket managementFileSocket) throws IOException {
        mManagementFileSocket = managementFileSocket;
        mLocalSocketReader = new BufferedReader(new InputStreamReader(managementFileSocket.getInputStream()));
        mLocalSocketWriter = new BufferedWriter(new OutputStreamWriter(managementFileSocket.getOutputStream()));

        Runnable r = new Runnable() {
            String inboundDemonMessage;

            @Override
            public void run() {
                try {
                    inboundDemonMessage = mLocalSocketReader.readLine();
                    // Descriptors are fetched after the read so that those received with this line
                    // are passed along with it; this may be null when none arrived.
                    FileDescriptor[] fds = managementFileSocket.getAncillaryFileDescriptors();

                    if (inboundDemonMessage == null) {
                        mOpenVpnManager.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION, "readline() call on CommOperator socket thread returned null");
                    } else if (!inboundDemonMessage.equals("")) {
                        mOpenVpnManager.inboundMessage(inboundDemonMessage, fds);
                    }
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                    mOpenVpnManager.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION, "readline() call on CommOperator socket thread threw IOException");
                }
            }
        };

        mLocalSocketReaderThread.startLoopingRunnable(r);
    }

    public void stopOpenVpnDemonSocketCommThread() {
        mLocalSocketReaderThread.resetLooper();
    }

    /**
     * The message is written as given, so the caller must include the trailing newline; the flush
     * pushes it onto the socket at once.
     */
    public void sendMessage(String message) throws IOException {
        mLocalSocketWriter.write(message);
        mLocalSocketWriter.flush();

    }

    public void sendFileDescriptor(FileDescriptor fileDescriptor) {
        // Descriptors set here go out with the socket's next write, so this call must come before
        // the sendMessage it belongs to.
        mManagementFileSocket.setFileDescriptorsForSend(new FileDescriptor[]{fileDescriptor});
    }


    /**
     * Runs forever and is never stopped. The runnable is read under the thread's own monitor but
     * run outside it, so start and reset calls are not held up by a blocking read.
     */
    private class CommOperatorLoopingThread extends Thread {
        private Runnable repeatedRunnable = null;

        @Override
        public void run() {
            Runnable r = null;

            while (true) {
                synchronized (this) {
                    r = repeatedRunnable;
                    if (r == null) {
                        try {
                            // Interrupts are swallowed; the loop just checks the runnable again,
                            // which also covers wakeups without a new runnable.
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (r != null) {
                    r.run();
                }
            }
        }

        public synchronized void resetLooper() {
            repeatedRunnable = null;
        }

        public synchronized void startLoopingRunnable(Runnable runnable) {
            repeatedRunnable = runnable;
            // Wakes the worker if it is waiting; if it is inside a read, the new runnable takes
            // effect on its next iteration.
            notify();
        }
    }
}
