/*
 * Holds the fields of one YouTube stream as plain public values with no checks or defaults, so any
 * field stays null until a parser sets it.
 */
package com.dralerex.meecast.extractor;

/**
 * One stream of a YouTube page, filled by YoutubeUtils.parseStreamParams and YoutubeGetter.
 */
public class FmtStreamMap {
    public String itag;
    public String type;
    public String quality;
    public String url;
    public String signature;
    public String signatureCipher;
    public String fallbackHost;
    public VideoEntry resolution;
    public String extension;
    public String html5playerJS;
    public String videoId;
    public String title;

    @Override
    public String toString() {
        // Lists every field except resolution; a null field prints as 'null' inside the quotes,
        // for example itag='null'.
        return "FmtStreamMap{" +
                "itag='" + itag + '\'' +
                ", type='" + type + '\'' +
                ", quality='" + quality + '\'' +
                ", url='" + url + '\'' +
                ", signature='" + signature + '\'' +
                ", signatureCipher='" + signatureCipher + '\'' +
                ", fallbackHost='" + fallbackHost + '\'' +
                ", extension='" + extension + '\'' +
                ", html5playerJS='" + html5playerJS + '\'' +
                ", videoId='" + videoId + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
