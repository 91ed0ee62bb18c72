/*
 * Parcelable home page entry holding an id, a title, a url, a count, a sort value, three more url
 * strings, an added value and a position index. Plain getters and setters cover most fields, but
 * setIndex rewrites count and sort together so the position decides the order. writeToParcel and
 * the Parcel constructor must keep one field order, index first and added last, because a Parcel
 * is read back by position alone. CREATOR is what Android uses to rebuild items one at a time or
 * as arrays.
 */
package com.prisario.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class HomePageItem implements Parcelable {

    private long id;
    /**
     * 标题
     */
    private String title;
    /**
     * url地址
     */
    private String url;
    private int count;
    /**
     * Although sort is a long, setIndex stores an int position in it.
     */
    private long sort;
    private String imageUrl;
    private String assertUrl;
    private String touchIconUrl;
    private int added;

    /**
     * Starts at -1 and is set by setIndex. It has no getter and is left out of toString, yet it is still
     * carried through the parcel.
     */
    private int index = -1;

    public HomePageItem() {
    }

    public int getAdded() {
        return added;
    }

    public String getAssertUrl() {
        return assertUrl;
    }

    public int getCount() {
        return count;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    public String getTouchIconUrl() {
        return touchIconUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True only when both title and url are null or empty; an item with just a url, or just a
     * title, is not empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(url);
    }

    public void setAdded(int added) {
        this.added = added;
    }

    public void setAssertUrl(String assertUrl) {
        this.assertUrl = assertUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Places the item by hand at this position of the home page list. The list is stored ordered
     * by count, then sort, so the count is cleared and the sort becomes the index: saved with
     * BrowserDatabase.updateHomePageOrder, the items come back in the order given.
     */
    public void setIndex(int index) {
        this.index = index;
        // For example, setIndex(2) leaves index 2, count 0 and sort 2, whatever count and sort
        // held before.
        this.count = 0;
        this.sort = index;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Lists every field except index, for logging.
     */
    @Override
    public String toString() {
        return "HomePageItem{" +
                "id = '" + id +
                ", title = '" + title +
                ", url = " + url +
                ", count = " + count +
                ", sort = " + sort +
                ", imageUrl = " + imageUrl +
                ", assertUrl = " + assertUrl +
                ", touchIconUrl = " + touchIconUrl +
                ", added = " + added +
                "}";
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTouchIconUrl(String touchIconUrl) {
        this.touchIconUrl = touchIconUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads in this same order, so any new field has to go in at the
        // same spot in both places.
        dest.writeInt(this.index);
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeInt(this.count);
        dest.writeLong(this.sort);
        dest.writeString(this.imageUrl);
        dest.writeString(this.assertUrl);
        dest.writeString(this.touchIconUrl);
        dest.writeInt(this.added);
    }

    /**
     * Reads fields back in write order; one mismatch would shift every later value, for example
     * reading part of sort as an int.
     */
    protected HomePageItem(Parcel in) {
        this.index = in.readInt();
        this.id = in.readLong();
        this.title = in.readString();
        this.url = in.readString();
        this.count = in.readInt();
        this.sort = in.readLong();
        this.imageUrl = in.readString();
        this.assertUrl = in.readString();
        this.touchIconUrl = in.readString();
        this.added = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild items from a Parcel, and newArray
     * sizes arrays for typed lists.
     */
    public static final Parcelable.Creator<HomePageItem> CREATOR = new Parcelable.Creator<HomePageItem>() {
        @Override
        public HomePageItem createFromParcel(Parcel source) {
            return new HomePageItem(source);
        }

        @Override
        public HomePageItem[] newArray(int size) {
            return new HomePageItem[size];
        }
    };
}
