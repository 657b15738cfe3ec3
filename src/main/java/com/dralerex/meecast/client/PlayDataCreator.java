/*
 * Creator behind PlayData.CREATOR, which SendPacketModel also uses to rebuild its list; each item
 * comes from PlayData's Parcel constructor.
 */
package com.dralerex.meecast.client;

import android.os.Parcel;
import android.os.Parcelable;

final class PlayDataCreator implements Parcelable.Creator<PlayData> {
    @Override
    public PlayData createFromParcel(Parcel source) {
        return new PlayData(source);
    }

    @Override
    public PlayData[] newArray(int size) {
        return new PlayData[size];
    }
}
