/*
 * Binds to the loopback address only. Paths under /push/api-user/ keep the raw body and get a
 * fixed JSON reply; all other paths resolve inside the folder, with 404 outside it or for
 * non-files. Call stop before reusing the port.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine.
 * It serves the files of its folder (a package's config, &lt;package&gt;.json, and the web banner,
 * a/&lt;package&gt;.banner.html) and records the push registrations posted to push/api-user/.
 */
public final class BackendStandIn {
    public static final int PORT = 8089;
    private final HttpServer server;
    private final Path folder;
    private final List<String> registrations = Collections.synchronizedList(new ArrayList<>());

    private BackendStandIn(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/push/api-user/", this::register);
        server.createContext("/", this::serveFile);
        server.start();
    }

    /** Starts the server on the loopback address. */
    public static BackendStandIn start(int port, Path folder) throws IOException {
        return new BackendStandIn(port, folder);
    }

    /** The registration bodies received so far, oldest first. */
    public List<String> registrations() {
        synchronized (registrations) {
            return new ArrayList<>(registrations);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        registrations.add(body);
        System.out.println("push registration: " + body);
        reply(exchange, 200, "application/json", "{\"status\":\"registered\"}".getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.toString().endsWith(".json") ? "application/json" : "text/html; charset=utf-8";
        reply(exchange, 200, type, Files.readAllBytes(file));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server until the process is stopped: [port] [folder], by default 8089 and stubs/backend. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/backend");
        start(port, folder);
        System.out.println("backend stand-in on http://localhost:" + port + "/ serving " + folder.toAbsolutePath());
    }
}
