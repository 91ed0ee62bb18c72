package download;

import java.io.Serializable;

/**
 * One download record. The download manager changes a running task's fields from its worker
 * thread and hands the same object to its listeners; the list screens read copies loaded from
 * {@link DownloadRepository}. Two tasks are equal when their keys are, so a copy and the live task
 * stand for the same download.
 */
public class DownloadTask implements Serializable {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_PAUSE = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_FINISH = 5;

    /**
     * Unique id of the download, usually the url followed by "_" and the creation time.
     */
    public String key;
    public String url;
    /**
     * The name shown for the download, which may differ from the file name (a screenshot).
     */
    public String title;
    public String fileName;
    public String folder;
    public String filePath;
    /**
     * In bytes; 0 or less while the server has not told the length.
     */
    public long totalSize;
    public long bytesSoFar;
    /**
     * Done share, from 0 to 1.
     */
    public float progress;
    /**
     * Bytes per second over the last measure, while downloading.
     */
    public long speed;
    /**
     * One of the STATUS_ values.
     */
    public int status;
    /**
     * Why the last attempt failed, or null.
     */
    public Throwable error;
    /**
     * Creation time, then the time the download finished, in milliseconds.
     */
    public long date;
    /**
     * The MIME type guessed from the url, or from the file name when there is no file to fetch.
     */
    public String fileType;
    /**
     * Position of the task's type in a list sorted by type; set by the list that sorts.
     */
    public int sortIndex;
    /**
     * A {@link com.lzy.okserver.model.ProgressExtra1} for every task the app writes.
     */
    public Serializable extra;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadTask)) return false;
        DownloadTask other = (DownloadTask) o;
        return key == null ? other.key == null : key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadTask{key='" + key + "', url='" + url + "', title='" + title
                + "', fileName='" + fileName + "', filePath='" + filePath + "', totalSize=" + totalSize
                + ", bytesSoFar=" + bytesSoFar + ", progress=" + progress + ", status=" + status
                + ", date=" + date + ", fileType='" + fileType + "', extra=" + extra + "}";
    }
}
