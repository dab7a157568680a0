package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * STAND-IN for Sentry's server (the crash-reporting host): a small local server on the JDK's
 * com.sun.net.httpserver that takes the envelopes the Sentry SDK posts to
 * /api/{project}/envelope/ (gzip or plain) and keeps their text in {@link #envelopes}.
 *
 * The app reaches it through Sentry's own configuration: the system property sentry.dsn set to
 * {@link #dsn()}, e.g. "http://public@127.0.0.1:8481/1" (the manifest's io.sentry.dsn stays empty).
 * Run alone with: java apistub.SentryReceiver [port].
 */
public final class SentryReceiver {

    private static final Pattern ENVELOPE = Pattern.compile("/api/([^/]+)/envelope/?");

    private final HttpServer server;
    /** The envelopes received, each as text (header line, then item headers and payloads). */
    public final List<String> envelopes = new CopyOnWriteArrayList<>();

    public SentryReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public SentryReceiver start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The DSN to hand the Sentry SDK: public key "public", project 1, this server. */
    public String dsn() {
        return "http://public@127.0.0.1:" + server.getAddress().getPort() + "/1";
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 404;
        if ("POST".equals(ex.getRequestMethod()) && ENVELOPE.matcher(ex.getRequestURI().getPath()).matches()) {
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            envelopes.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            code = 200;
        }
        byte[] body = (code == 200 ? "{}" : "").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        SentryReceiver receiver = new SentryReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 8481).start();
        System.out.println("Sentry receiver listening; DSN " + receiver.dsn());
    }
}
