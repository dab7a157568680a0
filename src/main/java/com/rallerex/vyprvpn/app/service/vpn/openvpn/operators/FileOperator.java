/*
 * Manages the daemon's files in the app cache directory: the management socket path, the
 * configuration file, and the connection to that socket. prepareConfigurationFile fills a
 * raw-resource template with String.format and writes it to the config path that
 * getConfigFileLocation also returns. The socket path written into the configuration is the same
 * one getManagementFileSocket connects to, so the daemon and the app meet at one file.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.operators;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.vpn.openvpn.OpenVpnManager;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileOperator {
    private static final String COMMAND_FILE = "mgmtsocket";
    private static final String CONFIG_FILE = "android.conf";
    private static final int OPEN_VPN_CONFIG_FILE_RES_ID = R.raw.open_vpn_config_frame;

    private OpenVpnManager mOpenVpnManager;
    private String localSocketFilePath;

    public FileOperator(OpenVpnManager openVpnManager){
        mOpenVpnManager = openVpnManager;
        // This single path is formatted into the config and used by connect, so both sides always
        // agree.
        localSocketFilePath = openVpnManager.context.getCacheDir().getAbsolutePath() + "/" + COMMAND_FILE;
    }

    private String readRawTextFile(int id) throws IOException {
        InputStream inputStream = mOpenVpnManager.context.getResources().openRawResource(id);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads one byte at a time; toString() then decodes the bytes with the platform default
        // charset.
        int i = inputStream.read();
        while (i != -1) {
            byteArrayOutputStream.write(i);
            i = inputStream.read();
        }
        inputStream.close();
        return byteArrayOutputStream.toString();
    }

    public void prepareConfigurationFile(String ip, String host, int keySize) throws IOException {
            String cacheDir = mOpenVpnManager.context.getCacheDir().getAbsolutePath();
        Logger.v("proxy bindings", "setting remote value to: " + ip);

            File cacheFile = new File(cacheDir + "/" + CONFIG_FILE);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            BufferedWriter configFileWriter = new BufferedWriter(new FileWriter(cacheFile));
            String template = readRawTextFile(OPEN_VPN_CONFIG_FILE_RES_ID);
            // The template's format specifiers are filled in this order: socket path, host, ip,
            // keySize, cache dir. A mismatch in count or type throws IllegalFormatException, and a
            // literal percent sign in the template must be written as %%.
            template = String.format(template, localSocketFilePath, host, ip, keySize, cacheDir);
            configFileWriter.write(template);
            configFileWriter.flush();
            configFileWriter.close();
    }

    public File getConfigFileLocation(){
        return new File(mOpenVpnManager.context.getCacheDir().getAbsolutePath() + "/" + CONFIG_FILE);
    }

    public LocalSocket getManagementFileSocket() {
        LocalSocket managementFileSocket = new LocalSocket();

        // Ten attempts with a 300 ms sleep after each failure allow about 3 seconds. The socket is
        // returned even if it never connected, so callers must check isConnected().
        int retryCount = 10;
        while (retryCount > 0 && !managementFileSocket.isConnected()) {
            try {
                managementFileSocket.connect(new LocalSocketAddress(localSocketFilePath,
                        LocalSocketAddress.Namespace.FILESYSTEM));

            } catch (IOException e) {
                //the daemon may not have created the socket yet, wait and retry
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                }
            }
            // Also decremented after a successful connect; the loop then stops because the socket
            // is connected.
            retryCount--;
        }
        return managementFileSocket;
    }

}
