package giftserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the maker's gift (cross-promotion) server, which cannot be reached from this build:
 * a plain HTTP server that serves the files of a folder by name, such as the gift config
 * {@code appgiftconfig.xml} shipped beside this file (404 for any other name). Run by hand with
 * {@code java stubs/giftserver/GiftServer.java [port] [folder]} and start the app with
 * -Dgift.server.url=http://127.0.0.1:PORT/ ; tests call {@link #start(int, File)} with port 0 and
 * read {@link #url()}.
 */
public class GiftServer {

    private final HttpServer server;
    private final File folder;

    private GiftServer(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    /** Starts the server on 127.0.0.1 at the port (any free one for 0), serving the folder. */
    public static GiftServer start(int port, File folder) throws IOException {
        GiftServer gift = new GiftServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), folder);
        gift.server.createContext("/", gift::handle);
        gift.server.start();
        return gift;
    }

    /** The value for the app's gift.server.url property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GiftServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8768,
                new File(args.length > 1 ? args[1] : "stubs/giftserver"));
        System.out.println("Gift server at " + server.url() + " (run the app with -Dgift.server.url=" + server.url() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
        boolean found = file.isFile() && folder.equals(file.getParentFile());
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", found ? "text/xml; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
