/*
 * The handler numbers each request, records the last Range header for tests to inspect, then fails
 * it, answers from an offset, or writes a held first part and blocks on a latch. The counter and
 * latch are shared by all requests and paths, so failures apply to the first requests overall and
 * the hold lasts only until release() is called. Tests create it in try-with-resources so close()
 * stops it.
 */
package download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A file server on 127.0.0.1 for the download tests: it serves one body under any path, answers a
 * "bytes=N-" Range with the rest (206), and fails the first {@code failures} requests with 500.
 * With a hold, the first whole answer stops after that many bytes until {@link #release()}.
 */
public class LocalServer implements AutoCloseable {
    public final byte[] body;
    public final AtomicInteger requests = new AtomicInteger();
    public volatile String lastRange;
    private final HttpServer server;
    private final int failures;
    private final int hold;
    private final CountDownLatch gate = new CountDownLatch(1);

    public LocalServer(int size, int failures, int hold) throws IOException {
        body = new byte[size];
        for (int i = 0; i < size; i++) {
            // A pattern that is not a short repeat, so bytes written at a wrong offset show up
            // when files are compared with body.
            body[i] = (byte) (i * 31 + i / 251);
        }
        this.failures = failures;
        this.hold = hold;
        // Port 0 lets the system pick a free port; url() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void release() {
        gate.countDown();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int n = requests.incrementAndGet();
        lastRange = exchange.getRequestHeaders().getFirst("Range");
        // n counts every request: with failures = 2, requests 1 and 2 get 500 and request 3 is
        // served.
        if (n <= failures) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        int start = 0;
        if (lastRange != null && lastRange.startsWith("bytes=")) {
            start = Integer.parseInt(lastRange.substring(6, lastRange.indexOf('-')));
        }
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        // The length is what remains: an 800-byte body with bytes=300- gives a 206 carrying 500
        // bytes, while bytes=0- gives a 200.
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, body.length - start);
        try (OutputStream out = exchange.getResponseBody()) {
            // Holds only on an answer from the start while the gate is closed: the first hold
            // bytes are flushed, the thread waits up to 10 seconds for release(), then the rest is
            // written from hold, so the body still arrives whole.
            if (start == 0 && hold > 0 && gate.getCount() > 0) {
                out.write(body, 0, hold);
                out.flush();
                gate.await(10, TimeUnit.SECONDS);
                start = hold;
            }
            out.write(body, start, body.length - start);
        } catch (IOException | InterruptedException ignored) {
            // the client went away (a paused download)
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
