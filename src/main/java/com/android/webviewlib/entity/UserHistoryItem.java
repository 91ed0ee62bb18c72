/*
 * A parcelable entry in the browsing history, holding a type, title, URL, visit time, icon and
 * visit count, plus a checked flag used only in memory. Both the constructor and create() stamp
 * the current time and set the count to zero. writeToParcel and the private parcel constructor
 * move six fields in matching order. The checked flag is not written, so a copy rebuilt from a
 * parcel always starts unchecked.
 */
package com.android.webviewlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserHistoryItem implements Parcelable {

    private int type;
    private String title;
    private String url;
    private long time;
    private String icon;
    private int visitCount;
    private boolean checked;

    public UserHistoryItem() {
        setTime(System.currentTimeMillis());
        setVisitCount(0);
    }

    /**
     * The read order is type, title, URL, time, visit count, then icon, which differs from the
     * field declaration order. It must match writeToParcel, not the declarations.
     */
    private UserHistoryItem(Parcel parcel) {
        this.type = parcel.readInt();
        this.title = parcel.readString();
        this.url = parcel.readString();
        this.time = parcel.readLong();
        this.visitCount = parcel.readInt();
        this.icon = parcel.readString();
    }

    /**
     * Builds a fresh entry stamped with the current time, no visits and no icon. It sets the time
     * and count again after the constructor has already done so, so both steps yield the same
     * starting values.
     */
    public static UserHistoryItem create(String title, String url) {
        UserHistoryItem item = new UserHistoryItem();
        item.setTitle(title);
        item.setUrl(url);
        item.setTime(System.currentTimeMillis());
        item.setVisitCount(0);
        item.setIcon(null);
        return item;
    }

    public int getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The visit count is stored as an int and widened to long on return.
     */
    public long getVisitCount() {
        return visitCount;
    }

    public long getTime() {
        return time;
    }

    public static final Creator<UserHistoryItem> CREATOR = new Creator<UserHistoryItem>() {
        @Override
        public UserHistoryItem createFromParcel(Parcel in) {
            return new UserHistoryItem(in);
        }

        @Override
        public UserHistoryItem[] newArray(int size) {
            return new UserHistoryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The checked flag is left out, so selection state does not survive parcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeLong(this.time);
        dest.writeInt(this.visitCount);
        dest.writeString(this.icon);
    }
}
