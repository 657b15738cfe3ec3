package com.dralerex.meecast.extractor;

import android.content.Context;

import java.util.regex.Pattern;

import video.parser.VideoParser;

/**
 * Finds the stream links (.m3u8 and .mp4 urls) written anywhere in a page.
 */
public class RuTvExtractor {
    private static final Pattern STREAM_LINK = Pattern.compile(
            "((?:https?:)?//[^\\s\"'<>\\\\]+?\\.(?:m3u8|mp4)(?:\\?[^\\s\"'<>\\\\]*)?)(?=[\\s\"'<>\\\\]|$)",
            Pattern.CASE_INSENSITIVE);
    private final String pageUrl;

    public RuTvExtractor(String url) {
        this.pageUrl = url;
    }

    /**
     * Protocol-relative links in html are taken relative to url.
     */
    public void extractStreams(String url, VideoParser.ParseListener listener, String html, Context context) {
        ExtractorFactory.reportStreams(pageUrl, url, html, STREAM_LINK, listener);
    }
}
