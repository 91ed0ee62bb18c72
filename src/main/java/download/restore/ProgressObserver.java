/*
 * Base hook for progress updates; it does nothing unless a subclass overrides it.
 */
package download.restore;

public class ProgressObserver {
    public void onProgressChanged(int oldProgress, int progress) {
    }
}
