// Stand-in for the app's update server and API server, which can't be had here. Over HTTPS on this machine:
//   GET  /downloads/<name>             the file of that name from the served folder, 404 where there is none
//   POST /api/v1/auth/app/fcm-token    401 without a Bearer token, else keeps the JWT and the JSON body, 200
// The app's host names reach it through a hosts file and a trust store (pom.xml, surefire's argLine).
// Start: java stubs/server/standin/StandInServer.java <folder> [keystore.p12] [password] [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One push registration as the API server got it. */
    public record Registration(String jwt, String body) {}

    public final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final Path folder;
    private final HttpsServer server;

    public StandInServer(Path folder, Path keyStore, String password, int port) throws Exception {
        this.folder = folder;
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/downloads/", this::download);
        server.createContext("/api/v1/auth/app/fcm-token", this::registerToken);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/downloads/".length());
        Path file = folder.resolve(name);
        if (!Files.isRegularFile(file)) {
            answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 200, Files.readAllBytes(file));
        }
    }

    private void registerToken(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7) {
            answer(exchange, 401, "{\"error\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            registrations.add(new Registration(authorization.substring(7), body));
            answer(exchange, 200, "{\"ok\":true}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args[0]).toAbsolutePath().normalize();
        Path keyStore = Path.of(args.length > 1 ? args[1] : "target/stub-tls.p12");
        String password = args.length > 2 ? args[2] : "changeit";
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        new StandInServer(folder, keyStore, password, port);
        System.out.println("Stand-in server on https://127.0.0.1:" + port + ", serving " + folder);
    }
}
