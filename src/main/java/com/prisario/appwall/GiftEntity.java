/*
 * Holds one app wall entry as plain fields and moves it between components as a Parcel. Equality
 * and hashCode use only the package name, so copies with different read or installed flags stay
 * equal, and two entries with a null package name are equal and both hash to 0. Installed and read
 * can be changed through setters; hidden and iconCached are filled only from a Parcel.
 */
package com.prisario.appwall;

import android.os.Parcel;
import android.os.Parcelable;

import android.text.TextUtils;

/**
 * One promoted app of the app wall (a "gift"): its package, texts, images, category and the state
 * the wall keeps for it (installed, read, hidden, icon cached). Two entries are equal when their
 * package names are.
 */
public class GiftEntity implements Parcelable {

    private String packageName;
    private String title;
    private String description;
    private String iconUrl;
    private String posterUrl;
    private String category;
    private boolean installed;
    private boolean read;
    private boolean hidden;
    private boolean iconCached;

    public GiftEntity() {
    }

    /**
     * All flags start false, so the entry counts as neither installed nor read.
     */
    public GiftEntity(String packageName, String title, String description, String iconUrl, String posterUrl,
                      String category) {
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.posterUrl = posterUrl;
        this.category = category;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; each flag arrives as a byte,
     * and any non-zero value means true.
     */
    protected GiftEntity(Parcel in) {
        packageName = in.readString();
        title = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        posterUrl = in.readString();
        category = in.readString();
        installed = in.readByte() != 0;
        read = in.readByte() != 0;
        hidden = in.readByte() != 0;
        iconCached = in.readByte() != 0;
    }

    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>() {
        @Override
        public GiftEntity createFromParcel(Parcel in) {
            return new GiftEntity(in);
        }

        @Override
        public GiftEntity[] newArray(int size) {
            return new GiftEntity[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    /**
     * The categories the gift belongs to, e.g. "weather,tools"; may be null.
     */
    public String getCategory() {
        return category;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isIconCached() {
        return iconCached;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // TextUtils.equals treats two nulls as equal, so entries without a package name match each
        // other. Because instanceof is used, a subclass instance can equal a GiftEntity.
        return o instanceof GiftEntity && TextUtils.equals(packageName, ((GiftEntity) o).packageName);
    }

    @Override
    public int hashCode() {
        // Agrees with equals. For example, a HashSet that holds an entry for a package keeps only
        // one copy after a second entry for the same package, with read set, is added.
        return packageName != null ? packageName.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Leaves out the titles, texts and image addresses.
        return "GiftEntity{" + packageName + ", installed=" + installed + ", read=" + read + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(posterUrl);
        dest.writeString(category);
        // Booleans go out as 1 or 0 in this order: installed, read, hidden, iconCached.
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (iconCached ? 1 : 0));
    }
}
