/*
 * Parcelable record of a search keyword, a time value and an index, with getters and setters for
 * keyword and time only. writeToParcel and the Parcel constructor move the three fields in the
 * same order: index, then keyword, then time. CREATOR rebuilds instances from a Parcel.
 */
package com.prisario.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchSettingHistoryItem implements Parcelable
{
    /**
     * 关键词
     */
    private String keyword;
    private long time;
    /**
     * No accessor sets index, so an item built with the no-argument constructor keeps 0, and only
     * the Parcel constructor gives it another value.
     */
    private int index;

    public SearchSettingHistoryItem()
    {
    }

    public String getKeyword()
    {
        return keyword;
    }

    public long getTime()
    {
        return time;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The Parcel constructor reads these three values back in this exact order.
        dest.writeInt(this.index);
        dest.writeString(this.keyword);
        dest.writeLong(this.time);
    }

    protected SearchSettingHistoryItem(Parcel in)
    {
        this.index = in.readInt();
        this.keyword = in.readString();
        this.time = in.readLong();
    }

    public static final Parcelable.Creator<SearchSettingHistoryItem> CREATOR = new Parcelable.Creator<SearchSettingHistoryItem>()
    {
        @Override
        public SearchSettingHistoryItem createFromParcel(Parcel source)
        {
            return new SearchSettingHistoryItem(source);
        }

        @Override
        public SearchSettingHistoryItem[] newArray(int size)
        {
            return new SearchSettingHistoryItem[size];
        }
    };
}
