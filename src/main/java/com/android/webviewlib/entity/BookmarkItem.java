package com.android.webviewlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the bookmark table: a bookmark (type 0) or a folder (type 1). Folders form a tree
 * through parentId; the root has id -1, so an item without a parent has parentId -1. The folder
 * level is the depth below the root (0 for the root's children, -1 for the root row the folder
 * lists show).
 */
public class BookmarkItem implements Parcelable {

    private int id;
    private int parentId = -1;
    private String title;
    private String url;
    private int type;
    private int folderLevel;
    private int sort;
    private String imageUrl;
    private long createTime;
    private long updateTime;
    private long lastOpenTime;

    public BookmarkItem() {
    }

    /**
     * The read order must mirror writeToParcel.
     */
    private BookmarkItem(Parcel in) {
        this.id = in.readInt();
        this.parentId = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.type = in.readInt();
        this.folderLevel = in.readInt();
        this.sort = in.readInt();
        this.imageUrl = in.readString();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.lastOpenTime = in.readLong();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFolderLevel() {
        return folderLevel;
    }

    public void setFolderLevel(int folderLevel) {
        this.folderLevel = folderLevel;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Set by the dialogs that create or edit an item. The table has no column for it, so it is
     * not stored.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getLastOpenTime() {
        return lastOpenTime;
    }

    public void setLastOpenTime(long lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(parentId);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(type);
        dest.writeInt(folderLevel);
        dest.writeInt(sort);
        dest.writeString(imageUrl);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeLong(lastOpenTime);
    }

    public static final Creator<BookmarkItem> CREATOR = new Creator<BookmarkItem>() {
        @Override
        public BookmarkItem createFromParcel(Parcel in) {
            return new BookmarkItem(in);
        }

        @Override
        public BookmarkItem[] newArray(int size) {
            return new BookmarkItem[size];
        }
    };
}
