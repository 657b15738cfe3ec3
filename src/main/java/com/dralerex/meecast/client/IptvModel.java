/*
 * Parcelable entry pairing a name and a url with a checked flag. The flag travels through a Parcel
 * as one byte, and CREATOR rebuilds instances via IptvModelCreator.
 */
package com.dralerex.meecast.client;

import android.os.Parcel;
import android.os.Parcelable;

public class IptvModel implements Parcelable {
    private String name;
    private String url;
    private boolean isChecked;

    /**
     * Stores both strings as given, including null.
     */
    public IptvModel(String name, String url, boolean checked) {
        this.name = name;
        this.url = url;
        isChecked = checked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public String toString() {
        return "IptvModel{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.url);
        // The flag goes out as one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public IptvModel() {
    }

    /**
     * Reads in the same order that writeToParcel writes: name, url, then the flag byte.
     */
    protected IptvModel(Parcel in) {
        this.name = in.readString();
        this.url = in.readString();
        this.isChecked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<IptvModel> CREATOR = new IptvModelCreator();

    public void setName(String name) {
        this.name = name;
    }
}
