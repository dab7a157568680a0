/*
 * Stand-in for the OpenVPN process (libovpnexec.so / minivpn) that OpenVpnLauncher starts. It is
 * no VPN: it reads `--config <file>`, takes the management socket path from the config's
 * `management <path> unix` line, announces it on stdout as OpenVPN does and speaks OpenVPN's
 * management protocol (version 2) on that unix socket: HOLD, PASSWORD, NEED-OK for IFCONFIG,
 * ROUTE, DNSSERVER, PERSIST_TUN_ACTION and OPENTUN, STATE lines up to CONNECTED, BYTECOUNT every
 * second with growing counts, EXITING on `signal SIGINT`. Logins are checked against
 * `--users <file>` (lines `username password`); a wrong one gets
 * `>PASSWORD:Verification Failed: 'Auth'`. With `--api <base url>` it tells the API stand-in
 * (apistub.ApiStubServer) the session it holds, as the real server's network would know it: on
 * CONNECTED the login and the server host name from the config's `verify-x509-name`, and its end
 * when the process exits. With `mtu-test` in the config it runs OpenVPN's empirical MTU test once
 * connected, playing both peers over loopback UDP: each side sends load packets of the link MTU
 * (tun-mtu, 1500 by default, plus the config's cipher and auth overhead; or `link-mtu`) downward
 * until one arrives, and the sizes tried and received are logged as OpenVPN logs them (>LOG).
 * Only the JDK is used. OpenVpnStandInInstaller puts a
 * launcher script for it where the app looks for the executable.
 */
package stubs.vpn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class OpenVpnStandIn {
    private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
    private final Map<String, String> users = new HashMap<>();
    private SocketChannel client;
    private volatile boolean exiting;
    private volatile boolean byteCounting;
    private String api;
    private boolean mtuTest;
    private int linkMtu;
    private int tunMtu = 1500;
    private int overhead = 1 + 4 + 8 + 8 + 20; // opcode, packet id, IV, CBC padding, HMAC (BF-CBC, SHA1)

    /**
     * Where a management socket named path is bound: path itself, or, past the 100 characters a
     * unix socket path may have (Robolectric's cache directory is long), a short name in /tmp
     * that ShadowLocalSocket finds the same way.
     */
    public static String socketAddress(String path) {
        if (path.length() <= 100) {
            return path;
        }
        return "/tmp/ovpn-" + Integer.toHexString(path.hashCode()) + ".sock";
    }

    public static void main(String[] args) throws Exception {
        String config = null;
        String usersFile = null;
        String api = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--config".equals(args[i])) config = args[i + 1];
            if ("--users".equals(args[i])) usersFile = args[i + 1];
            if ("--api".equals(args[i])) api = args[i + 1];
        }
        if (config == null) {
            System.out.println("Options error: --config is required");
            System.exit(1);
        }
        OpenVpnStandIn standIn = new OpenVpnStandIn();
        standIn.api = api;
        standIn.run(Paths.get(config), usersFile);
    }

    private void run(Path config, String usersFile) throws Exception {
        if (usersFile != null) {
            for (String line : Files.readAllLines(Paths.get(usersFile))) {
                String[] parts = line.trim().split("\\s+", 2);
                if (parts.length == 2) users.put(parts[0], parts[1]);
            }
        }
        String socketPath = null;
        String serverName = null;
        List<String> lines = Files.readAllLines(config);
        for (String line : lines) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 3 && "management".equals(parts[0]) && "unix".equals(parts[2])) socketPath = parts[1];
            if (parts.length >= 2 && "verify-x509-name".equals(parts[0])) serverName = parts[1];
            if ("mtu-test".equals(parts[0])) mtuTest = true;
            if (parts.length >= 2 && "link-mtu".equals(parts[0])) linkMtu = Integer.parseInt(parts[1]);
            if (parts.length >= 2 && "tun-mtu".equals(parts[0])) tunMtu = Integer.parseInt(parts[1]);
            if (parts.length >= 2 && "cipher".equals(parts[0]) && parts[1].startsWith("AES")) overhead += 8 + 8;
            if (parts.length >= 2 && "auth".equals(parts[0])) overhead += parts[1].endsWith("512") ? 44 : parts[1].endsWith("256") ? 12 : 0;
        }
        if (socketPath == null) {
            System.out.println("Options error: no management socket in " + config);
            System.exit(1);
        }
        out("OpenVPN 2.6 stand-in");
        Path bound = Paths.get(socketAddress(socketPath));
        Files.deleteIfExists(bound);
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(bound));
        out("MANAGEMENT: unix domain socket listening on " + socketPath);
        client = server.accept();
        out("MANAGEMENT: Client connected from " + socketPath);
        Thread reader = new Thread(this::readCommands, "management-reader");
        reader.setDaemon(true);
        reader.start();

        send(">INFO:OpenVPN Management Interface Version 2 -- type 'help' for more info");
        send(">HOLD:Waiting for hold release");
        expect("hold release");
        send("SUCCESS: hold release succeeded");
        state("RESOLVE");
        state("WAIT");
        state("AUTH");
        send(">PASSWORD:Need 'Auth' username/password");
        String username = argument(expect("username 'Auth'"));
        send("SUCCESS: 'Auth' username entered, but not yet verified");
        String password = argument(expect("password 'Auth'"));
        send("SUCCESS: 'Auth' password entered, but not yet verified");
        if (!users.isEmpty() && !password.equals(users.get(username))) {
            send(">PASSWORD:Verification Failed: 'Auth'");
            out("AUTH: Received control message: AUTH_FAILED");
            exit("auth-failure");
            return;
        }
        state("GET_CONFIG");
        needOk("IFCONFIG", "IP:10.8.0.2 255.255.255.0 1500");
        needOk("ROUTE", "IP:10.8.0.0 24");
        needOk("DNSSERVER", "IP:10.8.0.1");
        needOk("PERSIST_TUN_ACTION", "tun action:NOACTION");
        needOk("OPENTUN", "Open tun device:tun");
        state("ASSIGN_IP");
        send(">LOG:" + now() + ",I,Initialization Sequence Completed");
        send(">STATE:" + now() + ",CONNECTED,SUCCESS,10.8.0.2,203.0.113.1,1194,,");
        out("Initialization Sequence Completed");
        if (api != null && serverName != null) {
            String login = "username=" + URLEncoder.encode(username, StandardCharsets.UTF_8);
            report("POST", login + "&server=" + URLEncoder.encode(serverName, StandardCharsets.UTF_8));
            Runtime.getRuntime().addShutdownHook(new Thread(() -> report("DELETE", login)));
        }
        if (mtuTest) {
            send(">LOG:" + now() + ",I,NOTE: Beginning empirical MTU test -- results should be available in 3 to 4 minutes.");
        }
        long in = 0;
        long outBytes = 0;
        while (!exiting) {
            String command = commands.poll(1, TimeUnit.SECONDS);
            if (command != null) {
                handleLate(command);
            } else if (byteCounting) {
                in += 4096;
                outBytes += 1024;
                send(">BYTECOUNT:" + in + "," + outBytes);
                // The MTU test's load packets go once the tunnel carries traffic.
                if (mtuTest && in == 3 * 4096) runMtuTest();
            }
        }
    }

    private void runMtuTest() throws IOException {
        int tried = linkMtu > 0 ? linkMtu : tunMtu + overhead;
        try (DatagramSocket local = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             DatagramSocket remote = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            int localToRemote = mtuLoad(local, remote, tried);
            int remoteToLocal = mtuLoad(remote, local, tried);
            send(">LOG:" + now() + ",I,NOTE: Empirical MTU test completed [Tried,Actual] local->remote=[" + tried + ","
                    + localToRemote + "] remote->local=[" + tried + "," + remoteToLocal + "]");
        }
    }

    /** The largest load packet, from size down, that goes from one peer to the other; 0 if none. */
    private static int mtuLoad(DatagramSocket from, DatagramSocket to, int size) throws IOException {
        to.setSoTimeout(200);
        for (; size > 0; size -= 16) {
            from.send(new DatagramPacket(new byte[size], size, to.getLocalSocketAddress()));
            DatagramPacket received = new DatagramPacket(new byte[size], size);
            try {
                to.receive(received);
                return received.getLength();
            } catch (SocketTimeoutException e) {
                // Lost: try a smaller one.
            }
        }
        return 0;
    }

    private void readCommands() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(Channels.newInputStream(client), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                // These are answered at any time; the rest drive the session in order.
                if (line.startsWith("bytecount ")) {
                    byteCounting = !"bytecount 0".equals(line);
                    send("SUCCESS: bytecount interval changed");
                } else if ("state on".equals(line)) {
                    send("SUCCESS: real-time state notification set to ON");
                } else if (line.startsWith("signal ")) {
                    send("SUCCESS: signal " + line.substring(7) + " thrown");
                    exit(line.substring(7));
                    System.exit(0);
                } else {
                    commands.add(line);
                }
            }
        } catch (IOException e) {
            // The client went away.
        }
        exiting = true;
        System.exit(0);
    }

    private void handleLate(String command) throws IOException {
        if (command.startsWith("hold release")) {
            send("SUCCESS: hold release succeeded");
        } else {
            send("ERROR: unknown command [" + command + "], enter 'help' for more options");
        }
    }

    private String expect(String prefix) throws Exception {
        while (true) {
            String command = commands.take();
            if (command.startsWith(prefix)) return command;
            handleLate(command);
        }
    }

    private void needOk(String what, String params) throws Exception {
        send(">NEED-OK:Need '" + what + "' " + params);
        String answer = expect("needok '" + what + "'");
        send("SUCCESS: needok command succeeded");
        out("needok " + what + ": " + answer);
    }

    /** The last argument, with its quotes and escapes removed. */
    private static String argument(String command) {
        String value = command.substring(command.indexOf('\'', command.indexOf('\'') + 1) + 1).trim();
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
            value = value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return value;
    }

    private void state(String name) throws IOException {
        send(">STATE:" + now() + "," + name + ",,,,,,");
    }

    private void exit(String reason) throws IOException {
        exiting = true;
        send(">STATE:" + now() + ",EXITING," + reason + ",,,,,");
        out("SIGTERM[soft," + reason + "] received, process exiting");
    }

    private synchronized void send(String line) throws IOException {
        ByteBuffer bytes = ByteBuffer.wrap((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        while (bytes.hasRemaining()) client.write(bytes);
    }

    /** Tells the API stand-in of the session; a failure is only printed. */
    private void report(String method, String query) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(api + "/stand-in/openvpn/sessions?" + query).openConnection();
            connection.setRequestMethod(method);
            out("api " + method + ": " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            out("api " + method + " failed: " + e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void out(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
