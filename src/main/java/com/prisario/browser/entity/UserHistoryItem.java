/*
 * Holds one browsing-history record (type, title, URL, creation time, last access time and a sync
 * flag) and carries it between Android components as a Parcelable. create stamps a new record with
 * the current time, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.prisario.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserHistoryItem implements Parcelable{
	
	/**
	 * Reads fields in the order writeToParcel writes them: one int, two strings, two longs. synced
	 * is not part of the parcel, so a rebuilt item starts with it false.
	 */
	protected UserHistoryItem(Parcel in) {
		type = in.readInt();
        title = in.readString();
        url = in.readString();
        time = in.readLong();
        accessTime = in.readLong();
	}

	private int type;
	private String title;
	private String url;
	private long time;
	private long accessTime;
	private boolean synced;
	
	public UserHistoryItem() {
	}
	
	/**
	 * time is the wall-clock millisecond at creation; accessTime starts at 0 until setAccessTime
	 * is called.
	 */
	public static UserHistoryItem create(String title,String url){
		UserHistoryItem item = new UserHistoryItem();
		item.setTitle(title);
		item.setUrl(url);
		item.setTime(System.currentTimeMillis());
		item.accessTime = 0;
		return item;
	}
	
	
	public final void setType(int type) {
		this.type = type;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	public final void setTime(long time) {
		this.time = time;
	}

	public final long getAccessTime() {
		return accessTime;
	}

	public final void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}

	/**
	 * @return the synced
	 */
	public final boolean isSynced() {
		return synced;
	}

	public final void markSynced() {
		this.synced = true;
	}

	/**
	 * @return the type
	 */
	public final int getType() {
		return type;
	}

	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * @return the url
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * @return the time 时间
	 */
	public final long getTime() {
		return time;
	}
	
	
	

	public static final Creator CREATOR = new UserHistoryItemCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
	    parcel.writeInt(type);
	    parcel.writeString(title);
	    parcel.writeString(url);
	    parcel.writeLong(time);
	    parcel.writeLong(accessTime);
	}
	
	
}
