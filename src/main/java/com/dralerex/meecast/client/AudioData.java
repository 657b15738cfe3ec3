/*
 * Plain mutable record of one audio item: song name, media id, file path, artist, duration and
 * file size. Each field has its own getter and setter with no checks, so the strings stay null and
 * the two longs stay 0 until set.
 */
package com.dralerex.meecast.client;

public class AudioData {
    private String songName;

    private String mediaId;

    private String filePath;

    private String artist;

    /**
     * No unit is fixed here for duration or fileSize; both are plain longs copied in and out
     * unchanged.
     */
    private long duration;

    private long fileSize;

    public String getArtist() {
        return artist;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongName() {
        return songName;
    }

    @Override
    public String toString() {
        // The printed labels differ from the field names: mediaId appears as mID, and every other
        // field gets an m prefix.
        return "AudioData{" +
                "mSongName='" + songName + '\'' +
                ", mID='" + mediaId + '\'' +
                ", mFilePath='" + filePath + '\'' +
                ", mArtist='" + artist + '\'' +
                ", mDuration=" + duration +
                ", mFileSize=" + fileSize +
                '}';
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
