/*
 * Parcelable description of one playable item: name, url, request header, subtitle and audio track
 * addresses, plus an integer type code from the TYPE_ constants. The fields are public and written
 * directly. The Parcel form carries the five strings and then the type, and SendPacketModel sends
 * lists of these through PlayData.CREATOR.
 */
package com.dralerex.meecast.client;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayData implements Parcelable {
    public static final int TYPE_UNKNOWN = 0;
    /**
     * 图片
     */
    public static final int TYPE_IMAGE = 1;
    /**
     * 视频
     */
    public static final int TYPE_VIDEO = 2;
    /**
     * 音频
     */
    public static final int TYPE_AUDIO = 3;
    /**
     * 网络视频
     */
    public static final int TYPE_M3U8 = 4;

    /**
     * Codes run from 0 to 5, but mType is a plain int, so any other value is kept as is; nothing
     * maps it back to TYPE_UNKNOWN.
     */
    public static final int TYPE_MPEG2 = 5;

    public PlayData() {

    }

    @Override
    public String toString() {
        return "PlayData{" +
                "mName='" + mName + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mHeader='" + mHeader + '\'' +
                ", mSubtitle='" + mSubtitle + '\'' +
                ", mAudio='" + mAudio + '\'' +
                ", mType=" + mType +
                '}';
    }

    /**
     * 媒体名称
     */
    public String mName = null;
    /**
     * 媒体文件路径
     */
    public String mUrl = null;
    /**
     * 请求的header
     */
    public String mHeader;
    /**
     * 字幕地址
     */
    public String mSubtitle;
    /**
     * 音轨地址
     */
    public String mAudio;
    /**
     * 媒体类型
     */
    public int mType = TYPE_UNKNOWN;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName);
        dest.writeString(this.mUrl);
        dest.writeString(this.mHeader);
        dest.writeString(this.mSubtitle);
        dest.writeString(this.mAudio);
        // The type is written last, after the five strings, and the Parcel constructor reads it
        // last too.
        dest.writeInt(this.mType);
    }

    /**
     * The field initializers (null strings, TYPE_UNKNOWN) run first and are then overwritten by
     * the parcel values.
     */
    protected PlayData(Parcel in) {
        this.mName = in.readString();
        this.mUrl = in.readString();
        this.mHeader = in.readString();
        this.mSubtitle = in.readString();
        this.mAudio = in.readString();
        this.mType = in.readInt();
    }

    public static final Parcelable.Creator<PlayData> CREATOR = new PlayDataCreator();
}
