/*
 * Parcelable packet bundling a target ip, free text, a string key, integer control and key codes,
 * a timestamp and a list of PlayData items. writeToParcel and the Parcel constructor share one
 * field order, and the list travels item by item through PlayData's own parcel form.
 */
package com.dralerex.meecast.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SendPacketModel implements Parcelable {
    private String ip;
    private String text;
    private String comKey;
    /**
     * ctrKey and timestamp have no setters here, so outside a parcel they stay 0.
     */
    private int ctrKey;
    private long timestamp;
    private int keyCode;
    private List<PlayData> playDataList;

    public SendPacketModel() {
    }

    public String getComKey() {
        return comKey;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public List<PlayData> getPlayDataList() {
        return playDataList;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String
    toString() {
        return "SendPacketModel{" +
                "ip='" + ip + '\'' +
                ", text='" + text + '\'' +
                ", comKey='" + comKey + '\'' +
                ", ctrKey='" + ctrKey + '\'' +
                ", timestamp=" + timestamp +
                ", keyCode=" + keyCode +
                ", playDataList=" + playDataList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ip);
        dest.writeString(this.text);
        dest.writeString(this.comKey);
        // The write order is ip, text, comKey, timestamp, ctrKey, keyCode, then the list. This
        // differs from the field declaration order, and the constructor below must follow this
        // order rather than the declarations.
        dest.writeLong(this.timestamp);
        dest.writeInt(this.ctrKey);
        dest.writeInt(this.keyCode);
        dest.writeTypedList(this.playDataList);
    }

    protected SendPacketModel(Parcel in) {
        this.ip = in.readString();
        this.text = in.readString();
        this.comKey = in.readString();
        this.timestamp = in.readLong();
        this.ctrKey = in.readInt();
        this.keyCode = in.readInt();
        // Rebuilds the list with PlayData.CREATOR, giving a new ArrayList of new PlayData objects
        // rather than the sender's instances.
        this.playDataList = in.createTypedArrayList(PlayData.CREATOR);
    }

    public static final Parcelable.Creator<SendPacketModel> CREATOR = new SendPacketModelCreator();

    public void setComKey(String comKey) {
        this.comKey = comKey;
    }

    public int getCtrKey() {
        return ctrKey;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public void setPlayDataList(List<PlayData> playDataList) {
        // Stores the list by reference, so later changes to it show up in this packet and in
        // whatever gets parceled.
        this.playDataList = playDataList;
    }
}
