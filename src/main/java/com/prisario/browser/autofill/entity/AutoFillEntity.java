/*
 * Immutable pair of a title and the text to fill in, with value equality and Parcel support so it
 * can be passed between Android components. Either field may be null: equals uses Objects.equals,
 * so two nulls match, and hashCode counts a null as 0.
 */
package com.prisario.browser.autofill.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class AutoFillEntity implements Parcelable {
    /**
     * Android needs this static CREATOR field on every Parcelable class to rebuild instances from
     * a Parcel.
     */
    public static final Parcelable.Creator<AutoFillEntity> CREATOR = new EntityCreator();

    private final String title;
    private final String fillText;

    public AutoFillEntity(String title, String fillText) {
        this.title = title;
        this.fillText = fillText;
    }

    public final String getFillText() {
        return this.fillText;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AutoFillEntity)) {
            return false;
        }
        AutoFillEntity autoFillEntity = (AutoFillEntity)other;
        return Objects.equals(this.title, autoFillEntity.title) && Objects.equals(
            this.fillText, autoFillEntity.fillText);
    }

    @Override
    public int hashCode() {
        // Combines the two as 31 times the title hash plus the fillText hash, e.g. both fields
        // null gives 0.
        return Objects.hashCode(this.title) * 31 + Objects.hashCode(this.fillText);
    }

    @Override
    public String toString() {
        return "AutoFillEntity(title=" + this.title + ", fillText=" + this.fillText + ")";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Writes title then fillText, and createFromParcel must read them back in that same order
        // or the two fields swap.
        parcel.writeString(this.title);
        parcel.writeString(this.fillText);
    }

    public static final class EntityCreator implements Parcelable.Creator<AutoFillEntity> {
        @Override
        public final AutoFillEntity createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the first string read becomes the title,
            // matching the write order.
            return new AutoFillEntity(parcel.readString(), parcel.readString());
        }

        @Override
        public final AutoFillEntity[] newArray(int i) {
            return new AutoFillEntity[i];
        }
    }
}
