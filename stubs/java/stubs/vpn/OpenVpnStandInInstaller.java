/*
 * Installs the OpenVPN stand-in (OpenVpnStandIn) where the app looks for the OpenVPN executable:
 * `<nativeLibraryDir>/libovpnexec.so` (API 28 and later) and `<codeCacheDir>/minivpn`. Each is a
 * small shell script that runs this JVM's `java` on the stand-in class, with the accepted logins
 * and, when given, the API stand-in's address that it reports its session to.
 * Called by the tests and the start command, as a device's package installer would put the
 * native executable in place.
 */
package stubs.vpn;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public final class OpenVpnStandInInstaller {
    private OpenVpnStandInInstaller() {
    }

    /** users: username to password; empty accepts any login. */
    public static void install(Context context, Map<String, String> users) throws IOException {
        install(context, users, null);
    }

    /** apiBaseUrl: the API stand-in's address (ApiStubServer.baseUrl()), or null. */
    public static void install(Context context, Map<String, String> users, String apiBaseUrl) throws IOException {
        File dir = new File(context.getApplicationInfo().nativeLibraryDir);
        dir.mkdirs();
        File usersFile = new File(dir, "openvpn-standin-users.txt");
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, String> user : users.entrySet()) {
            list.append(user.getKey()).append(' ').append(user.getValue()).append('\n');
        }
        Files.write(usersFile.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
        String classPath;
        try {
            java.security.CodeSource source = OpenVpnStandIn.class.getProtectionDomain().getCodeSource();
            if (source != null && source.getLocation() != null) {
                classPath = new File(source.getLocation().toURI()).getPath();
            } else {
                // Under Robolectric's class loader there is no code source: find the class file
                String name = "stubs/vpn/OpenVpnStandIn.class";
                String url = OpenVpnStandIn.class.getClassLoader().getResource(name).toURI().toString();
                classPath = new File(new java.net.URI(url.substring(0, url.length() - name.length()))).getPath();
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        String java = System.getProperty("java.home") + "/bin/java";
        String script = "#!/bin/sh\nexec '" + java + "' -cp '" + classPath + "' stubs.vpn.OpenVpnStandIn --users '"
                + usersFile.getPath() + "'" + (apiBaseUrl == null ? "" : " --api '" + apiBaseUrl + "'") + " \"$@\"\n";
        for (File exe : new File[]{new File(dir, "libovpnexec.so"), new File(context.getCodeCacheDir(), "minivpn")}) {
            Files.write(exe.toPath(), script.getBytes(StandardCharsets.UTF_8));
            exe.setExecutable(true);
        }
    }
}
