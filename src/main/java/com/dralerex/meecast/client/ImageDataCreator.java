/*
 * Creator behind ImageData.CREATOR: rebuilds each instance through ImageData's protected Parcel
 * constructor and allocates typed arrays of the requested size.
 */
package com.dralerex.meecast.client;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageDataCreator implements Parcelable.Creator<ImageData> {
    @Override
    public ImageData createFromParcel(Parcel source) {
        return new ImageData(source);
    }

    @Override
    public ImageData[] newArray(int size) {
        return new ImageData[size];
    }
}
