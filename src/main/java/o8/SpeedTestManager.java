package o8;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import util.AppContext;

/**
 * Measures download speed: one test at a time downloads the request's file, split in ranges over
 * its connections, telling the listener of every chunk that arrives and of the end.
 */
public class SpeedTestManager {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_CANCELLED = 2;

    private static final OkHttpClient client = new OkHttpClient();
    private static Test current;

    public static synchronized void start(SpeedTestRequest request) {
        cancel();
        current = new Test(request);
        request.executor.execute(current::run);
    }

    /**
     * Stops the running test; its listener hears RESULT_CANCELLED.
     */
    public static synchronized void cancel() {
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * Forgets the last test and deletes the file it wrote.
     */
    public static synchronized void release() {
        if (current != null) {
            current.cancel();
            current.deleteFile();
            current = null;
        }
    }

    private static class Test {
        private final SpeedTestRequest request;
        private final List<Call> calls = new ArrayList<>();
        private final AtomicLong downloaded = new AtomicLong();
        private volatile boolean cancelled;
        private File file;

        Test(SpeedTestRequest request) {
            this.request = request;
        }

        void run() {
            String url = request.url;
            request.listener.onStart(url);
            try {
                long total = contentLength(url);
                if (canKeepFile() && request.fileNameProvider != null) {
                    file = new File(request.fileNameProvider.getFileName(url));
                }
                int connections = total > 0 ? (int) Math.min(request.connectionCount, total) : 1;
                long part = total > 0 ? total / connections : -1;
                AtomicInteger failures = new AtomicInteger();
                List<Thread> threads = new ArrayList<>();
                for (int i = 0; i < connections; i++) {
                    final long from = part < 0 ? 0 : i * part;
                    final long to = part < 0 ? -1 : (i == connections - 1 ? total - 1 : from + part - 1);
                    Thread thread = new Thread(() -> {
                        try {
                            download(url, from, to, total);
                        } catch (IOException e) {
                            failures.incrementAndGet();
                        }
                    });
                    threads.add(thread);
                    thread.start();
                }
                for (Thread thread : threads) {
                    thread.join();
                }
                request.listener.onResult(url, cancelled ? RESULT_CANCELLED : failures.get() > 0 ? RESULT_FAILED : RESULT_OK);
            } catch (IOException | InterruptedException e) {
                request.listener.onResult(url, cancelled ? RESULT_CANCELLED : RESULT_FAILED);
            }
        }

        private long contentLength(String url) throws IOException {
            Call call = newCall(new Request.Builder().url(url).head().build());
            try (Response response = call.execute()) {
                String length = response.header("Content-Length");
                return response.isSuccessful() && length != null ? Long.parseLong(length) : -1;
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        /**
         * One range of the file (all of it when to is negative), written at its place when the
         * file is kept.
         */
        private void download(String url, long from, long to, long total) throws IOException {
            Request.Builder builder = new Request.Builder().url(url);
            if (to >= 0) {
                builder.header("Range", "bytes=" + from + "-" + to);
            }
            Call call = newCall(builder.build());
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                RandomAccessFile out = null;
                if (file != null) {
                    out = new RandomAccessFile(file, "rw");
                    out.seek(from);
                }
                try (InputStream in = body.byteStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        if (out != null) {
                            out.write(buffer, 0, read);
                        }
                        request.listener.onProgress(url, downloaded.addAndGet(read), total);
                    }
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
        }

        private synchronized Call newCall(Request request) throws IOException {
            if (cancelled) {
                throw new IOException("cancelled");
            }
            Call call = client.newCall(request);
            calls.add(call);
            return call;
        }

        synchronized void cancel() {
            cancelled = true;
            for (Call call : calls) {
                call.cancel();
            }
        }

        void deleteFile() {
            if (file != null) {
                file.delete();
            }
        }

        private boolean canKeepFile() {
            Context context = AppContext.getInstance().getContext();
            for (String permission : request.permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }
}
