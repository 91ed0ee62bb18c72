package o8;

import java.util.concurrent.Executor;

/**
 * What a speed test downloads and how: the address, where the file goes, over how many
 * connections, who hears of it, the permissions needed to keep the file, the threads it runs on.
 */
public class SpeedTestRequest {

    /**
     * Where the file of an address is written.
     */
    public interface FileNameProvider {
        String getFileName(String url);
    }

    String url;
    FileNameProvider fileNameProvider;
    int connectionCount = 1;
    SpeedTestListener listener;
    String[] permissions = new String[0];
    Executor executor;

    public SpeedTestRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public SpeedTestRequest setFileName(FileNameProvider fileNameProvider) {
        this.fileNameProvider = fileNameProvider;
        return this;
    }

    public SpeedTestRequest setConnectionCount(int connectionCount) {
        this.connectionCount = Math.max(1, connectionCount);
        return this;
    }

    public SpeedTestRequest setListener(SpeedTestListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Without all of them granted the data is measured and not kept.
     */
    public SpeedTestRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public SpeedTestRequest setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }
}
