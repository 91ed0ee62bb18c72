package o8;

/**
 * Hears how a speed test goes. Called on the test's own threads.
 */
public interface SpeedTestListener {
    void onStart(String url);

    /**
     * @param downloaded bytes received so far, over all connections
     * @param total      the file's size, or -1 when the server does not say
     */
    void onProgress(String url, long downloaded, long total);

    /**
     * @param code {@link SpeedTestManager#RESULT_OK}, {@link SpeedTestManager#RESULT_FAILED} or
     *             {@link SpeedTestManager#RESULT_CANCELLED}
     */
    void onResult(String url, int code);
}
