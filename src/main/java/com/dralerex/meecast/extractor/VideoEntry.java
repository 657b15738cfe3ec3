package com.dralerex.meecast.extractor;

/**
 * One row of the itag tables in YoutubeUtils. Only the quality label and the container ("mp4",
 * kept in extension) are read, so only those two are kept.
 */
public class VideoEntry {
    public final String quality;
    public final String extension;

    public VideoEntry(String itag, String quality, String extension, String kind, YoutubeUtils.VideoQuality videoQuality) {
        this.quality = quality;
        this.extension = extension;
    }
}
