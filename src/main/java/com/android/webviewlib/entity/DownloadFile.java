/*
 * A parcelable record of one download: its id, name, status, source URL, local path, byte sizes,
 * media type, last-modified time and speed. writeToParcel and the private parcel constructor move
 * all ten fields in one fixed order, and CREATOR rebuilds instances through that constructor.
 * Equality compares the id and the URL, while the hash uses the id alone. Only the name, media
 * type, total size and URL have public setters and getters.
 */
package com.android.webviewlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class DownloadFile implements Parcelable {

    private long id;
    private String fileName;
    /**
     * Only the public constructor starts with 2; the parcel constructor overwrites it with the
     * value that was written.
     */
    private int status = 2;
    private String url;
    private String localUrl;
    private long currentSize;
    private long totalSize;
    private String mediaType;
    private long lastModifiedTime;
    private long speed;

    public DownloadFile(long id) {
        this.id = id;
    }

    /**
     * Reads must keep the exact order of writeToParcel, because a Parcel has no field names.
     * Swapping two reads of the same type would silently put values in the wrong fields.
     */
    private DownloadFile(Parcel parcel) {
        this.id = parcel.readLong();
        this.fileName = parcel.readString();
        this.status = parcel.readInt();
        this.url = parcel.readString();
        this.localUrl = parcel.readString();
        this.currentSize = parcel.readLong();
        this.totalSize = parcel.readLong();
        this.mediaType = parcel.readString();
        this.lastModifiedTime = parcel.readLong();
        this.speed =parcel.readLong();
    }

    public String getFileName() {
        return fileName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getUrl() {
        return url;
    }

    public static final Creator<DownloadFile> CREATOR = new Creator<DownloadFile>() {
        @Override
        public DownloadFile createFromParcel(Parcel in) {
            return new DownloadFile(in);
        }

        @Override
        public DownloadFile[] newArray(int size) {
            return new DownloadFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Two records are equal only when both the id and the URL match, and the URLs may both be
     * null. Subclasses never equal a DownloadFile, because the classes themselves are compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloadFile task = (DownloadFile) o;
        return id == task.id && Objects.equals(url, task.url);
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR-ing its high half into its low half. For example, id
     * 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, and the int cast keeps 3. Equal records
     * share an id, so they always hash alike even though equals also checks the URL.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "DownloadFile{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", status=" + status +
                ", url='" + url + '\'' +
                ", localUrl='" + localUrl + '\'' +
                ", currentSize=" + currentSize +
                ", totalSize=" + totalSize +
                ", mediaType='" + mediaType + '\'' +
                ", lastModifiedTime=" + lastModifiedTime +
                ", speed=" + speed +
                '}';
    }

    /**
     * Keep this order in step with the parcel constructor. Strings may be null, and writeString
     * carries the null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.fileName);
        dest.writeInt(this.status);
        dest.writeString(this.url);
        dest.writeString(this.localUrl);
        dest.writeLong(this.currentSize);
        dest.writeLong(this.totalSize);
        dest.writeString(this.mediaType);
        dest.writeLong(this.lastModifiedTime);
        dest.writeLong(this.speed);
    }
}
