package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ad server, an ad service that is not rebuilt here: a small local HTTP server
 * over the files of a data folder (stubs/data), recording every request it answers.
 * GET /settings: settings.json. GET /ad?unit=ID: ad/ID.json, or 204 when the unit has no ad.
 * GET /track/...: 200, recorded only. Anything else: the file at that path, or 404.
 * In JSON, "{server}" becomes this server's address and "{request}" a number new to each answer,
 * so every ad served has its own id.
 */
public class AdServerStub {
    private final File data;
    private final HttpServer server;
    private static final AtomicInteger answers = new AtomicInteger();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public AdServerStub(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * Each request answered so far, as path and query.
     */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        requests.add(uri.toString());
        System.out.println("ad server stand-in: GET " + uri);
        File file = new File(data, path.equals("/settings") ? "settings.json"
                : path.equals("/ad") ? "ad/" + uri.getQuery().replace("unit=", "") + ".json" : path);
        byte[] body = new byte[0];
        int code = 200;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
                body = new String(body, StandardCharsets.UTF_8).replace("{server}", address)
                        .replace("{request}", String.valueOf(answers.incrementAndGet()))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } else if (!path.startsWith("/track/")) {
            code = path.equals("/ad") ? 204 : 404;
        }
        exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
