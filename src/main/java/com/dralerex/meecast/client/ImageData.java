/*
 * Parcelable record of one image: file name, id, full-size path and thumbnail path. writeToParcel
 * and the protected Parcel constructor carry the four strings in one fixed order, and CREATOR
 * rebuilds instances through ImageDataCreator.
 */
package com.dralerex.meecast.client;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageData implements Parcelable {
    private String mFileName;

    private String mID;
    /**
     * 高清图文件路径
     */
    private String mImagePath;
    /**
     * 缩略图路径
     */
    private String mThumbPath;

    public ImageData() {
    }

    public String getID() {
        return mID;
    }

    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public String toString() {
        return "ImageData{" +
                "mFileName='" + mFileName + '\'' +
                ", mID='" + mID + '\'' +
                ", mImagePath='" + mImagePath + '\'' +
                ", mThumbPath='" + mThumbPath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor read for read; swapping two writes
        // would silently swap fields on the other side.
        dest.writeString(this.mFileName);
        dest.writeString(this.mID);
        dest.writeString(this.mImagePath);
        dest.writeString(this.mThumbPath);
    }

    /**
     * mFileName and mThumbPath have no setter here, so this constructor is the only way to give
     * them a value.
     */
    protected ImageData(Parcel in) {
        this.mFileName = in.readString();
        this.mID = in.readString();
        this.mImagePath = in.readString();
        this.mThumbPath = in.readString();
    }

    public static final Parcelable.Creator<ImageData> CREATOR = new ImageDataCreator();

    public void setID(String mID) {
        this.mID = mID;
    }

    public void setImagePath(String mImagePath) {
        this.mImagePath = mImagePath;
    }
}
