/*
 * Creator behind SendPacketModel.CREATOR: rebuilds a packet, including its PlayData list, through
 * the protected Parcel constructor, and allocates typed arrays of the requested size.
 */
package com.dralerex.meecast.client;

import android.os.Parcel;
import android.os.Parcelable;

final class SendPacketModelCreator implements Parcelable.Creator<SendPacketModel> {
    @Override
    public SendPacketModel createFromParcel(Parcel source) {
        return new SendPacketModel(source);
    }

    @Override
    public SendPacketModel[] newArray(int size) {
        return new SendPacketModel[size];
    }
}
