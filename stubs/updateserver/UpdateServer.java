package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's update service, which cannot be reached from this build: a small HTTP
 * server that keeps the newest released version of each app it is told of and answers
 * {@code GET /update?package=NAME&version=V} with the lines {@code version=NEWEST} and
 * {@code asked=V} (404 for an app it has no release of). Run by hand with
 * {@code java stubs/updateserver/UpdateServer.java [port] [package=version ...]} and start the app
 * with -Dupdate.server.url=http://127.0.0.1:PORT/update ; tests call {@link #start(int)} with
 * port 0, {@link #release} and read {@link #url()}.
 */
public class UpdateServer {

    private final HttpServer server;
    private final Map<String, String> releases = new ConcurrentHashMap<>();

    private UpdateServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 at the port, any free one for 0. */
    public static UpdateServer start(int port) throws IOException {
        UpdateServer update = new UpdateServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        update.server.createContext("/update", update::handle);
        update.server.start();
        return update;
    }

    /** Publishes a new version of the app. */
    public void release(String packageName, String version) {
        releases.put(packageName, version);
    }

    /** The value for the app's update.server.url property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/update";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
        for (int i = 1; i < args.length; i++) {
            String[] release = args[i].split("=", 2);
            server.release(release[0], release[1]);
        }
        System.out.println("Update server at " + server.url() + " (run the app with -Dupdate.server.url=" + server.url() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String newest = releases.get(String.valueOf(params.get("package")));
        byte[] body = (newest == null ? "no release\n" : "version=" + newest + "\nasked=" + params.get("version") + "\n")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(newest == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
