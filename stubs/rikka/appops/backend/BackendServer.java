/*
 * Stand-in for the app's backend (update info, help entries, App Center data deletion, payment
 * verification), which can't be reached here. A small HTTP server on 127.0.0.1 that answers what
 * api/ApiService asks from data files in a directory (appops/update.json, appops/help.json), so
 * changing a file changes the answer. The purchase config (GET v1/purchases/<package>) comes from
 * purchases/<package>.json; every payment verification (v1/purchases/..., v1/alipay) is refused.
 * The app reaches it through the base URL setting (ApiSettings).
 */
package rikka.appops.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class BackendServer {

    private final HttpServer server;
    private final Path dataDirectory;

    private BackendServer(HttpServer server, Path dataDirectory) {
        this.server = server;
        this.dataDirectory = dataDirectory;
    }

    /**
     * Starts serving dataDirectory on 127.0.0.1:port (0 picks a free port).
     */
    public static BackendServer start(Path dataDirectory, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(server, dataDirectory);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.matches("v1/purchases/[^/]+")) {
            Path config = dataDirectory.resolve("purchases").resolve(path.substring("v1/purchases/".length()) + ".json").normalize();
            if (config.startsWith(dataDirectory) && Files.isRegularFile(config)) {
                send(exchange, 200, new String(Files.readAllBytes(config), StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "{\"message\":\"not found\"}");
            }
        } else if (path.startsWith("v1/purchases/") || path.startsWith("v1/alipay/")) {
            send(exchange, 403, "{\"message\":\"verification refused\"}");
        } else if (method.equals("DELETE") && path.startsWith("privacy/storage_isolation/appcenter/")) {
            // Records the install id whose data was asked to be deleted.
            String installId = path.substring("privacy/storage_isolation/appcenter/".length());
            Files.createDirectories(dataDirectory.resolve("appcenter-deleted"));
            Files.write(dataDirectory.resolve("appcenter-deleted").resolve(installId), new byte[0]);
            send(exchange, 200, "{\"message\":\"Data of " + installId + " deleted\"}");
        } else if (method.equals("GET") && Files.isRegularFile(dataDirectory.resolve(path).normalize())
                && dataDirectory.resolve(path).normalize().startsWith(dataDirectory)) {
            send(exchange, 200, new String(Files.readAllBytes(dataDirectory.resolve(path)), StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "{\"message\":\"not found\"}");
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
