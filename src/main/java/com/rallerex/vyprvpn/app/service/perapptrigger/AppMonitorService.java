/*
 * Watches which apps run while the VPN is disconnected and starts an autoconnect when a package
 * whose per-app setting is auto-connect is found running. Process lists come from running top
 * through a shell and sorting its lines into foreground and background package-name sets. When
 * started after a manual disconnect, the service first snapshots the apps running then, so those
 * apps are excluded from triggering while they stay tracked. A polling thread then rescans every
 * half second while per-app connection is on, the VPN is disconnected and the user is logged in.
 * The snapshot passes from the start request to the thread through stored preferences.
 */
package com.rallerex.vyprvpn.app.service.perapptrigger;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import injection.IoUtils;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AccountManager;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.service.NotificationActionService;
import com.rallerex.vyprvpn.repository.databasemodel.PerApp;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository;

import com.rallerex.vyprvpn.app.common.logging.AppLogger;

import perapp.PerAppEntry;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class AppMonitorService extends Service {

    // Package name within a line of "top" output
    public static final Pattern packageNamePattern =
            Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*\\.[a-zA-Z_][a-zA-Z0-9_:]*.*$");

    /**
     * Matches a line with a percent sign, a space and one of S, D, R or T, followed later by fg;
     * the background pattern is the same with bg.
     */
    public static final Pattern foregroundProcessPattern = Pattern.compile(".*% [SDRT].*fg");

    public static final Pattern backgroundProcessPattern = Pattern.compile(".*% [SDRT].*bg");

    /**
     * Static, so it persists across service instances in the process; each start with an intent
     * overwrites it, while a start with a null intent keeps the previous value.
     */
    public static boolean mUserManualDisconnectFlag = false;

    public final Runtime mRuntime = Runtime.getRuntime();

    /**
     * Identity of the current polling thread; volatile so an earlier thread sees its replacement
     * and leaves its loop.
     */
    private volatile Thread mPollingThread;

    @Inject
    public VyprPreferences vyprPreferences;

    @Inject
    public AccountManager accountManager;

    @Inject
    public PerAppRepository perAppRepository;

    /**
     * Runs "top" and returns the package names seen in the foreground (index 0)
     * and in the background (index 1).
     */
    public final ArrayList<Set<String>> readTopProcessSets(int count, float time) {
        Set<String> backgroundProcessSet = new HashSet<>();
        Set<String> foregroundProcessSet = new HashSet<>();
        BufferedReader topReader = null;
        try {
            // count and time are formatted into the command, for example 10 and 0.002f give "top
            // -n 10 -d 0.002", and 1 and 0 give "top -n 1 -d 0.0".
            topReader = execShellCommand("top -n " + count + " -d " + time + "\n");
            String line;
            while ((line = topReader.readLine()) != null) {
                // A line can match both patterns and then goes into both sets; only the first
                // name-shaped match per line is kept.
                boolean foreGroundMatch = foregroundProcessPattern.matcher(line).find();
                if (foreGroundMatch) {
                    Matcher nameMatcher = packageNamePattern.matcher(line);
                    if (nameMatcher.find()) {
                        foregroundProcessSet.add(nameMatcher.group(0));
                    }
                }
                if (backgroundProcessPattern.matcher(line).find()) {
                    Matcher nameMatcher = packageNamePattern.matcher(line);
                    if (nameMatcher.find()) {
                        backgroundProcessSet.add(nameMatcher.group(0));
                    }
                }
            }
        } catch (IOException e) {
            // On a read error the sets keep whatever was parsed so far and are still returned.
            e.printStackTrace();
        } finally {
            if (topReader != null) {
                try {
                    topReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Order is fixed: callers read index 0 as foreground and index 1 as background.
        ArrayList<Set<String>> setArrayList = new ArrayList<>(2);
        setArrayList.add(foregroundProcessSet);
        setArrayList.add(backgroundProcessSet);
        return setArrayList;
    }

    /**
     * Sends the command and then exit to a fresh sh over its stdin and closes stdin, so the shell
     * ends after the command and reading reaches end of stream. The returned reader yields the
     * shell's stdout, and closing it also closes stderr and destroys the process, so callers must
     * close it.
     */
    public final BufferedReader execShellCommand(String command) throws IOException {
        final Process process = mRuntime.exec("sh");
        DataOutputStream os = new DataOutputStream(process.getOutputStream());
        os.writeBytes(command);
        os.flush();
        os.writeBytes("exit\n");
        os.close();
        return new BufferedReader(new InputStreamReader(process.getInputStream())) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    process.getErrorStream().close();
                    process.destroy();
                }
            }
        };
    }


    @Override
    public final void onCreate() {
        // Injection happens before the base onCreate, so the injected fields are set before any
        // start command uses them.
        IoUtils.inject(this);
        super.onCreate();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AppLogger.debug("AppMonitorService Started");

        if (intent != null) {
            mUserManualDisconnectFlag = intent.getBooleanExtra("UserManualDisconnectFlag", false);
        }

        if (mUserManualDisconnectFlag) {
            AppLogger.debug("UserManualDisconnectFlag");

            // Ten top iterations widen the snapshot of apps running at the moment of the manual
            // disconnect.
            ArrayList<Set<String>> setArrayList = readTopProcessSets(10,0.002f);

            Set<String> foregroundProcessSet = setArrayList.get(0);
            Set<String> backgroundProcessSet = setArrayList.get(1);

            // Stored, so the polling thread and later starts without the flag read the same
            // snapshot.
            VpnApplication.instance.preferences.putStringSet(foregroundProcessSet, "per_app_disconnect_foreground_list");
            VpnApplication.instance.preferences.putStringSet(backgroundProcessSet, "per_app_disconnect_background_list");

        }

        // Each start launches a new polling thread, which replaces any earlier one. The thread
        // sleeps and runs shell commands.
        mPollingThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                // Seeds the tracking set: names from the background list start as background
                // entries and names from the foreground list as foreground entries.
                Set<String> foregroundProcessSet = VpnApplication.instance.preferences.getStringSet("per_app_disconnect_foreground_list");
                Set<String> backgroundProcessSet = VpnApplication.instance.preferences.getStringSet("per_app_disconnect_background_list");

                HashSet<PerAppEntry> processEntrySet = new HashSet<>();

                for (String name : backgroundProcessSet) {
                    processEntrySet.add(new PerAppEntry(name, false));
                }
                for (String name : foregroundProcessSet) {
                    processEntrySet.add(new PerAppEntry(name, true));
                }

                // The loop ends as soon as this thread is replaced, per-app connection is turned
                // off, the VPN leaves the disconnected state or the user logs out.
                while (mPollingThread == Thread.currentThread()
                        && vyprPreferences.getBoolean("connection_per_app_turned_on", false)
                        && VpnApplication.instance.getBusinessLogic().connectionState.isDisconnected()
                        && accountManager.isLoggedIn()) {

                    ArrayList<Set<String>> setArrayList = readTopProcessSets(1,0);

                    for(String s: setArrayList.get(0)){
                        AppLogger.debug("app: " + s + " - ");
                    }

                    Set<String> runningForeground = setArrayList.get(0);
                    Set<String> runningBackground = setArrayList.get(1);

                    // Track whether each known app is still running; drop background apps unseen for 5 seconds
                    Iterator<PerAppEntry> iterator = processEntrySet.iterator();
                    while (iterator.hasNext()) {
                        PerAppEntry entry = iterator.next();
                        // Foreground entries are never dropped here; they only turn into
                        // background entries once seen in the background list.
                        if (entry.foreground) {
                            if (runningForeground.contains(entry.packageName)) {
                                entry.lastSeen = SystemClock.elapsedRealtime();
                            } else if (runningBackground.contains(entry.packageName) ) {
                                entry.foreground = false;
                                entry.lastSeen = SystemClock.elapsedRealtime();
                            }
                        } else {
                            if (runningBackground.contains(entry.packageName)) {
                                entry.lastSeen = SystemClock.elapsedRealtime();
                            } else if (entry.lastSeen <= SystemClock.elapsedRealtime() - 5 * 1000) {
                               iterator.remove();
                            }
                        }
                    }


                    // The exclusion sets are rebuilt from the tracked entries on every poll.
                    foregroundProcessSet = new HashSet<>();
                    backgroundProcessSet = new HashSet<>();

                    for (PerAppEntry entry : processEntrySet) {
                        if (entry.foreground) {
                            foregroundProcessSet.add(entry.packageName);
                        } else {
                            backgroundProcessSet.add(entry.packageName);
                        }
                    }

                    // An empty set on either side is treated as an incomplete top read, so this
                    // poll is skipped and retried after 500 ms.
                    if (runningForeground.isEmpty() || runningBackground.isEmpty()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // Candidates are auto-connect packages, minus apps still tracked as foreground
                    // and minus tracked background apps not now in the foreground, so a tracked
                    // background app that comes to the front becomes a candidate again.
                    List<String> appList = perAppRepository.getDao().getPackagesWithSetting(PerApp.Companion.PerAppSetting.AUTO_CONNECT);

                    appList.removeAll(foregroundProcessSet);

                    backgroundProcessSet.removeAll(runningForeground);

                    appList.removeAll(backgroundProcessSet);

                    // Foreground and background names are merged, so a candidate running in either
                    // state triggers the connect.
                    runningForeground.addAll(runningBackground);

                    for (String app : runningForeground) {
                        if (appList.contains(app)) {
                            String appName = perAppRepository.getDao().getAppName(app);

                            AppLogger.debug("#### Vpn started by App trigger: " + appName + " - " + app);
                            VpnApplication.instance.preferences.putString("last_triggered_app", appName);

                            // The connect goes through NotificationActionService as a
                            // TRIGGER_CONNECT_APP autoconnect event; the stored background
                            // snapshot is then cleared, and the service stops while the return
                            // ends this thread.
                            startService(NotificationActionService.createAutoconnectIntent(AppMonitorService.this, AppConstants.AutoconnectEvent.TRIGGER_CONNECT_APP));
                            VpnApplication.instance.preferences.putStringSet(new HashSet<String>(), "per_app_disconnect_background_list");
                            stopSelf();
                            return;
                        }
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                AppLogger.debug("AppMonitorService Stopped");
                // Only the current thread stops the service, so a thread replaced by a newer start
                // exits without stopping the newer one.
                if (mPollingThread == Thread.currentThread()) {
                    stopSelf();
                }
            }
        });
        mPollingThread.start();

        // START_REDELIVER_INTENT makes the system resend the last intent after the process is
        // killed, so the manual-disconnect flag is read again on restart.
        return START_REDELIVER_INTENT;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppLogger.debug("App monitor service destroyed");
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
