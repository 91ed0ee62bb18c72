package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's feedback service, which cannot be reached from this build: a small HTTP
 * server that receives the feedback form the app posts to {@code /feedback} (the fields app,
 * version, appId, content, tags and one image field per attached picture, in base64) and keeps each
 * post: in memory ({@link #posts()}) and, when given a folder, as one text file per post there. A
 * post without content is refused with 400. Run by hand with
 * {@code java stubs/feedbackserver/FeedbackServer.java [port] [folder]} and start the app with
 * -Dfeedback.server.url=http://127.0.0.1:PORT/feedback ; tests call {@link #start(int, File)} with
 * port 0 and read {@link #url()}.
 */
public class FeedbackServer {

    private final HttpServer server;
    private final File folder;
    private final List<Map<String, List<String>>> posts = Collections.synchronizedList(new ArrayList<>());

    private FeedbackServer(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    /** Starts the server on 127.0.0.1 at the port (any free one for 0), keeping posts in the folder if not null. */
    public static FeedbackServer start(int port, File folder) throws IOException {
        FeedbackServer feedback = new FeedbackServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), folder);
        feedback.server.createContext("/feedback", feedback::handle);
        feedback.server.start();
        return feedback;
    }

    /** The posts received, oldest first: each field name with its values. */
    public List<Map<String, List<String>>> posts() {
        return posts;
    }

    /** The value for the app's feedback.server.url property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FeedbackServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8767,
                new File(args.length > 1 ? args[1] : "feedback-posts"));
        System.out.println("Feedback server at " + server.url() + " (run the app with -Dfeedback.server.url="
                + server.url() + "), posts kept in " + server.folder);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            Map<String, List<String>> post = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    post.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
                            .add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            List<String> content = post.get("content");
            if (content == null || content.get(0).trim().isEmpty()) {
                status = 400;
            } else {
                posts.add(post);
                if (folder != null) {
                    folder.mkdirs();
                    Files.write(new File(folder, "post-" + posts.size() + ".txt").toPath(),
                            post.toString().getBytes(StandardCharsets.UTF_8));
                }
                status = 200;
            }
        }
        byte[] answer = (status == 200 ? "received " + posts.size() : "refused").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
