package app.event;

import download.DownloadTask;

/**
 * Posted when a download has finished (a file, a screenshot or a page saved as PDF), so the main
 * screen can offer to open it.
 */
public class DownloadEvent {

    public final DownloadTask file;

    public DownloadEvent(DownloadTask file) {
        this.file = file;
    }
}
