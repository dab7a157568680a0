/*
 * Installs the OpenVPN executable and its shared libraries from the APK assets into the cache
 * directory and launches them. The asset folder is chosen by CPU ABI and the executable variant by
 * SDK level. startOpenVpnDemon runs the executable with the given config, adds the cache directory
 * to LD_LIBRARY_PATH, and merges stderr into stdout. killDemon asks the running process to stop
 * through a management message and destroys it only if that send fails.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.operators;

import android.os.Build;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.data.UriConverter;
import com.rallerex.vyprvpn.app.service.vpn.openvpn.OpenVpnManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class LibraryOperator {
    /**
     * On SDK 16 and later the pievpn asset is used, otherwise nopievpn; both are copied under the
     * same name, minivpn, so launching does not depend on the choice.
     */
    private static final String EXECUTABLE_SRC_FILE = (Build.VERSION.SDK_INT >= 16 ? "pievpn":"nopievpn");
    private static final String EXECUTABLE_DST_FILE = "minivpn";
    /**
     * SRC_FILES and DST_FILES are parallel arrays indexed together, so they must keep the same
     * length and order.
     */
    private static final String[] SRC_FILES = {EXECUTABLE_SRC_FILE, "libopenvpn.so", "libopvpnutil.so", "libstlport_shared.so"};
    private static final String[] DST_FILES = {EXECUTABLE_DST_FILE, "libopenvpn.so", "libopvpnutil.so", "libstlport_shared.so"};
    private static final String LD_LIBRARY_PATH = "LD_LIBRARY_PATH";
    private static final String HTTP_PROTOCOL = "http";
    private static final String HTTPS_PROTOCOL = "https";
    private static final String REMOTE_DEMON_LOCATION = "http://www.vendor.example/downloads/VPN_Daemon";
    private static final String HTTP_LOCATION_HEADER = "Location";
    private static final int HTTP_STATUS_OK = 200;
    /**
     * Counts only non-redirect responses; a redirect does not use up a try.
     */
    private static final int MAX_NUM_RETRIES = 5;


    private OpenVpnManager mOpenVpnManager;
    /**
     * Set by startOpenVpnDemon; killDemon does nothing while it is null.
     */
    private Process mOpenVpnProcess;

    public LibraryOperator(OpenVpnManager openVpnManager){
        mOpenVpnManager = openVpnManager;
    }

    public void killDemon() {
        if (mOpenVpnProcess != null) {
            try {
                // SIGINT is sent through the management channel; only if that send throws is the
                // process destroyed.
                mOpenVpnManager.actionSendMessage("signal SIGINT" + '\n');
            } catch (Exception e) {
                Logger.printStackTrace(e);
                mOpenVpnProcess.destroy();
            }
        }
    }

    public boolean loadLibrariesIfNecessary() throws SSLHandshakeException {
        File cacheDirectory = mOpenVpnManager.context.getCacheDir();
        for (int i = 0; i < SRC_FILES.length; i++) {
            // Any existing copy is deleted and copied again, so each call recopies every file
            // until one fails.
            File file = new File(cacheDirectory.getAbsolutePath() + "/" + DST_FILES[i]);
            if (file.exists()) {
                boolean b = file.delete();
                Logger.d("daemon", file.getName() + " was already in cache, deleted: " + b);
            }
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = openAssetFile(SRC_FILES[i]);
                outputStream = new FileOutputStream(file);
                copyFile(inputStream, outputStream);
            } catch (SSLHandshakeException e) {
                throw e;
            } catch (IOException e) {
                Logger.printStackTrace(e);
                // Files copied earlier in the loop stay in place and later ones are not copied;
                // the finally block still closes both streams.
                return false;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                }
            }

        }
        File file = new File(cacheDirectory.getAbsolutePath() + "/" + EXECUTABLE_DST_FILE);
        // Only the executable needs the execute bit; the libraries are loaded through
        // LD_LIBRARY_PATH.
        if (!file.canExecute()) {
            file.setExecutable(true);
        }
        return true;
    }

    private InputStream openRemoteFile(String path) throws SSLHandshakeException, IOException {
        HttpURLConnection connection = null;
        int retries = 0;
        int responseCode = 0;
        URL url = new URL(UriConverter.getInstance().convertUri(REMOTE_DEMON_LOCATION) + "/" + path);
        Logger.v("daemon", "download " +url);

        // A 3xx response swaps in the Location URL without counting a retry, and 200 ends the
        // loop. For example, a 302 followed by a 200 makes two requests with retries still at
        // zero. After five other codes the last connection is used anyway.
        while (responseCode != HTTP_STATUS_OK && retries < MAX_NUM_RETRIES) {
            if (url.getProtocol().equals(HTTP_PROTOCOL)) {
                connection = (HttpURLConnection) url.openConnection();
            }
            if (url.getProtocol().equals(HTTPS_PROTOCOL)) {
                connection = (HttpsURLConnection) url.openConnection();
            }
            connection.setInstanceFollowRedirects(false);
            responseCode = connection.getResponseCode();
            if ((responseCode / 100) == 3) {
                url = new URL(connection.getHeaderField(HTTP_LOCATION_HEADER));
            } else {
                retries++;
            }
        }
        return new BufferedInputStream(connection.getInputStream());
    }

    private InputStream openAssetFile(String path) throws IOException {
        // For example, "libopenvpn.so" on an ARM device is read from
        // "daemon/armeabi-v7a/libopenvpn.so".
        path = "daemon/" + getAssetDaemonLocation() + "/" + path;
        Logger.v("daemon", "copy from assets " + path);

        return mOpenVpnManager.context.getAssets().open(path);
    }

    private String getAssetDaemonLocation() {
        String arch = android.os.Build.CPU_ABI;
        Logger.v("daemon", "arch: " + arch);

        // An ABI containing "x86" maps to x86_64 if it also contains "64", otherwise to x86. Every
        // other ABI, including 64-bit ARM, maps to armeabi-v7a.
        if (arch.contains("x86")) {
            if (arch.contains("64")) {
                arch = "x86_64";
            } else {
                arch = "x86";
            }
        } else {
            arch = "armeabi-v7a";
        }

        return arch;

    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks, writing only the count actually read.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }

    }

    public Process startOpenVpnDemon(File configurationFile) throws IOException {
        File cacheDirectory = mOpenVpnManager.context.getCacheDir();
        List<String> commands = new ArrayList<String>();
        // The command becomes "<cache>/minivpn --config <config path> --script-security 0".
        commands.add(cacheDirectory.getAbsolutePath() + "/" + EXECUTABLE_DST_FILE);
        commands.add("--config");
        commands.add(configurationFile.toString());

        commands.add("--script-security");
        commands.add("0");

        ProcessBuilder processBuilder = new ProcessBuilder(commands);
        String ldLibraryPath = processBuilder.environment().get(LD_LIBRARY_PATH);
        // If the variable is unset, only the cache directory is used. Otherwise the cache
        // directory and a fixed path are appended, so the entries already there are searched
        // first.
        if (ldLibraryPath == null) {
            ldLibraryPath = cacheDirectory.getAbsolutePath();
        } else {
            ldLibraryPath += ":" + cacheDirectory.getAbsolutePath()
                    + ":" + "/pojo/pojo/rallerex.vyprvpn.vpn/cache/minivpn";
        }
        processBuilder.environment().put(LD_LIBRARY_PATH, ldLibraryPath);

        // Merge stdout and stderr
        processBuilder.redirectErrorStream(true);

        // The returned process's stdout, with stderr merged into it, is what CommOperator's stdout
        // thread reads.
        mOpenVpnProcess = processBuilder.start();
        return mOpenVpnProcess;
    }
}
