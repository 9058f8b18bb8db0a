/*
 * Stand-in for the app's two servers, https://app.example and https://push-server.example (the
 * hosts file stubs/hosts maps both to 127.0.0.1): one HTTPS server on 127.0.0.1:443 with a
 * self-made certificate (-Dstub.keystore), started in-process by the tests and the launcher,
 * serving a data folder that the caller names.
 *   GET  a path ending in /     the folder's index.json (the home feed, the マイボ catalog)
 *   GET  any other path         the file at that path (thumbnails, movies), 404 where there is none
 *   POST /news/cat_v3/          news/cat_v3/<catID>.json, the topics of the posted category
 *   POST /push/android/register.php, /push/android/unregister   record or drop regId, 200
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** The registration ids that the push server holds. */
    public static final Set<String> registered = Collections.synchronizedSet(new HashSet<String>());

    private static HttpsServer server;
    private static volatile File dataDir;
    private static int registerFailures;

    private StubServer() {
    }

    /** Starts the server once per process; later calls only point it at another data folder. */
    public static synchronized void start(File data) throws Exception {
        dataDir = data.getCanonicalFile();
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The next n registrations are answered 500. */
    public static synchronized void failRegistrations(int n) {
        registerFailures = n;
    }

    private static synchronized boolean registrationFails() {
        if (registerFailures == 0) {
            return false;
        }
        registerFailures--;
        return true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            if (path.equals("/news/cat_v3/")) {
                sendFile(exchange, new File(dataDir, "news/cat_v3/" + form.get("catID") + ".json"));
            } else if (path.equals("/push/android/register.php")) {
                if (registrationFails()) {
                    send(exchange, 500, new byte[0]);
                } else {
                    registered.add(form.get("regId"));
                    send(exchange, 200, new byte[0]);
                }
            } else if (path.equals("/push/android/unregister")) {
                registered.remove(form.get("regId"));
                send(exchange, 200, new byte[0]);
            } else {
                send(exchange, 404, new byte[0]);
            }
        } else {
            sendFile(exchange, new File(dataDir, path.endsWith("/") ? path + "index.json" : path));
        }
    }

    private static Map<String, String> parseForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        File canonical = file.getCanonicalFile();
        if (!canonical.toPath().startsWith(dataDir.toPath()) || !canonical.isFile()) {
            send(exchange, 404, new byte[0]);
        } else {
            String type = canonical.getName().endsWith(".json") ? "application/json; charset=utf-8"
                    : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
            send(exchange, 200, Files.readAllBytes(canonical.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
