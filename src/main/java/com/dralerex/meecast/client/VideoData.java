/*
 * Parcelable record of one video's file name, id and path, kept in public fields. The Parcel form
 * writes the three strings in declaration order, and CREATOR rebuilds instances through
 * VideoDataCreator.
 */
package com.dralerex.meecast.client;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoData implements Parcelable {
    public String mFileName;

    public String mID;

    public String mFilePath;

    public VideoData() {

    }

    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "VideoData{" +
                "mFileName='" + mFileName + '\'' +
                ", mID='" + mID + '\'' +
                ", mFilePath='" + mFilePath + '\'' +

                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mFileName);
        dest.writeString(this.mID);

        dest.writeString(this.mFilePath);
    }

    /**
     * Reads name, id and path in the order writeToParcel writes them; any change to one side must
     * be matched on the other.
     */
    protected VideoData(Parcel in) {
        this.mFileName = in.readString();
        this.mID = in.readString();
        this.mFilePath = in.readString();

    }

    public static final Parcelable.Creator<VideoData> CREATOR = new VideoDataCreator();
}
