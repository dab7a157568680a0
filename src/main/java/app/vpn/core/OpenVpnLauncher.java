/*
 * Prepares and launches the OpenVPN executable. extractLibrary copies a named native library out
 * of the installed APKs into a file. startProcess builds the command line, library search path and
 * working directory, starts the process and keeps it in the process field. The process merges its
 * error output into standard output, so CommOperator.startStdoutReader can read both as one
 * stream.
 */
package app.vpn.core;

import android.os.Build;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import vpn.management.OpenVpnManager;

public final class OpenVpnLauncher {
    public final OpenVpnManager controller;
    public final long startTime = new Date().getTime();



    public OpenVpnLauncher(OpenVpnManager controller) {
        this.controller = controller;
    }

    public static final String[] NATIVE_LIBS = new String[] {"libovpnexec.so", "libopenvpn.so", "libopvpnutil.so"};
    public static final String[] MINIVPN_LIBS = new String[] {"minivpn", "libopenvpn.so", "libopvpnutil.so"};


    /**
     * Returns true once the first match is written and false when no APK holds the library for any
     * supported ABI. ABIs are tried in the device's preference order, so on a device listing
     * arm64-v8a before armeabi-v7a the 64-bit copy wins if present; the order among APKs follows
     * the HashSet and is not fixed.
     */
    public static boolean extractLibrary(final Hilt_VpnApplication app, final String libName, final File outputFileName) throws IOException {
        // A set, so a split directory equal to the base directory is opened only once.
        Set<String> apksToTry = new HashSet<String>();
        if (app.getApplicationInfo().sourceDir != null) {
            apksToTry.add(app.getApplicationInfo().sourceDir);
        }
        if (app.getApplicationInfo().splitSourceDirs != null) {
            apksToTry.addAll(Arrays.asList(app.getApplicationInfo().splitSourceDirs));
        }
        for (String arch : Build.SUPPORTED_ABIS) {
            for(String pkg : apksToTry) {
                try (final ZipFile apk = new ZipFile(new File(pkg), ZipFile.OPEN_READ)) {
                    final String libPath = "lib" + File.separatorChar + arch + File.separatorChar + libName;
                    final ZipEntry entry = apk.getEntry(libPath);
                    if (entry == null) continue;
                    Timber.d("Extracting apk:/" + libPath + " to " + outputFileName.getAbsolutePath());
                    try (final FileOutputStream outputStream = new FileOutputStream(outputFileName)) {
                        try (final InputStream inputSteam = apk.getInputStream(entry)) {
                            final byte[] chunk = new byte[32768];
                            int read;
                            while ((read = inputSteam.read(chunk)) != -1) {
                                outputStream.write(chunk, 0, read);
                            }
                            // Syncing forces the copied bytes to storage before the method reports
                            // success.
                            outputStream.getFD().sync();
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public Process process;


    public final Process startProcess(final File configFile) throws IOException {
        final File targetDir = controller.application.getCodeCacheDir();

        final List<String> processParameters = new ArrayList<>();
        // From API 28 the executable is run from the native library directory
        String exePath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? new File(controller.application.getApplicationInfo().nativeLibraryDir, "libovpnexec.so").getPath() : controller.application.getCodeCacheDir().getAbsolutePath() + "/minivpn";
        // The command is the executable followed by --config and the config file path, such as
        // .../libovpnexec.so --config .../android.conf.
        processParameters.add(exePath);
        processParameters.add("--config");
        processParameters.add(configFile.toString());

        final ProcessBuilder processBuilder = new ProcessBuilder(processParameters);

        Map<String, String> environment = processBuilder.environment();
        String ldLibraryPath = environment.get("LD_LIBRARY_PATH");
        // If LD_LIBRARY_PATH is unset it becomes the code cache directory alone; otherwise the
        // existing value stays first, and the code cache directory and one more fixed directory
        // are appended, separated by colons.
        environment.put("LD_LIBRARY_PATH", ldLibraryPath == null ? targetDir.getAbsolutePath() : new StringBuilder(ldLibraryPath).append(":").append(targetDir.getAbsolutePath()).append(":/pojo/pojo/example.client.app/cache/minivpn").toString());

        // Merging standard error into standard output lets a single reader of the process's input
        // stream see all its messages.
        processBuilder.redirectErrorStream(true);
        Timber.Forest log = Timber.Forest;
        log.d("environment is  %s", processBuilder.environment());
        processBuilder.directory(targetDir);
        log.d("directory is  %s", processBuilder.directory());

        process = processBuilder.start();
        return process;
    }
}
