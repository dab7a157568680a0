/*
 * Writes the OpenVPN configuration file android.conf in the app cache directory by filling a
 * raw-resource template with a work directory, port, remote host and an optional MTU directive.
 * getConfigFile returns the same path that writeConfig writes, so a caller can pass it on once the
 * file is written.
 */
package app.vpn.core;

import android.content.Context;

import com.rallerex.vyprvpn.app.R;

import timber.log.Timber;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

import vpn.management.OpenVpnManager;

public final class VpnConfigWriter {
    public OpenVpnManager controller;

    public String workDir;

    public final File getConfigFile() {
        File configOutputDir = controller.application.getCacheDir();
        String outputPath = configOutputDir.getAbsolutePath() + "/android.conf";
        return new File(outputPath);
    }

    public final void writeConfig(final String remote, final String port, final boolean mtuTest, final String linkMtu) throws IOException {
        Context app = controller.application;

        // Each call picks a fresh work directory named by a random UUID and stores it in workDir.
        workDir = app.getCacheDir().getAbsolutePath() + "/" + UUID.randomUUID().toString();
        String androidConfPath = app.getCacheDir().getAbsolutePath() + "/android.conf";
        Timber.i("proxy bindings: setting remote value to: %s", remote);

        // Create a new file using the specified directory name and file name.
        File newFile = new File(androidConfPath);
        // Delete the original file
        if (newFile.exists()) {
            boolean ignored = newFile.delete();
        }

        // Create a new writer to write data to the newly created file.
        BufferedWriter writer = new BufferedWriter(new FileWriter(newFile));

        InputStream inputStream = app.getResources().openRawResource(R.raw.open_vpn_config_frame);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int unicode = inputStream.read();
        while (unicode != -1) {
            byteArrayOutputStream.write(unicode);
            unicode = inputStream.read();
        }
        inputStream.close();

        // The template is read byte by byte and decoded with the platform default charset.
        String configFrame = byteArrayOutputStream.toString();

        // This part is specifying the various components of the .conf file
        String extra = "";
        // mtuTest takes precedence over linkMtu: linkMtu 1400 with mtuTest false gives link-mtu
        // 1400, with mtuTest true it gives mtu-test, and with neither set extra stays an empty
        // string.
        if(mtuTest) extra += "mtu-test";
        else if(linkMtu!=null) extra += "link-mtu " + linkMtu;

        // The four values fill the template's format specifiers in order, and Locale.US keeps the
        // formatting the same on every device; a literal percent sign in the template must appear
        // as %% or format throws.
        String androidConfigurationFileContent = String.format(Locale.US, configFrame, workDir, port, remote, extra);

        // Write configuration into the new file
        writer.write(androidConfigurationFileContent);

        writer.flush();
        writer.close();
    }
}
