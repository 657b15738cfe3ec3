/*
 * Creator behind VideoData.CREATOR: rebuilds each instance through VideoData's protected Parcel
 * constructor and allocates typed arrays.
 */
package com.dralerex.meecast.client;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoDataCreator implements Parcelable.Creator<VideoData> {
    @Override
    public VideoData createFromParcel(Parcel source) {
        return new VideoData(source);
    }

    @Override
    public VideoData[] newArray(int size) {
        return new VideoData[size];
    }
}
