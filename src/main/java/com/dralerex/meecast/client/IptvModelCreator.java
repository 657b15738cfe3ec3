/*
 * Creator behind IptvModel.CREATOR: rebuilds each instance through IptvModel's protected Parcel
 * constructor and allocates typed arrays.
 */
package com.dralerex.meecast.client;

import android.os.Parcel;
import android.os.Parcelable;

final class IptvModelCreator implements Parcelable.Creator<IptvModel> {
    @Override
    public IptvModel createFromParcel(Parcel source) {
        return new IptvModel(source);
    }

    @Override
    public IptvModel[] newArray(int size) {
        return new IptvModel[size];
    }
}
