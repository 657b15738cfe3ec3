package com.dralerex.meecast.extractor;

import android.content.Context;

import java.util.regex.Pattern;

import video.parser.VideoParser;

/**
 * Finds the video of a page in its og:video meta tags (og:video, og:video:url,
 * og:video:secure_url).
 */
public class OpenGraphExtractor {
    private static final Pattern OG_VIDEO = Pattern.compile(
            "<meta\\b(?=[^>]*\\bproperty\\s*=\\s*[\"']og:video(?::url|:secure_url)?[\"'])[^>]*\\bcontent\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);
    private final String pageUrl;

    public OpenGraphExtractor(String url) {
        this.pageUrl = url;
    }

    /**
     * html is the page's head; its links are taken relative to url.
     */
    public void extractStreams(String url, VideoParser.ParseListener listener, String html, Context context) {
        ExtractorFactory.reportStreams(pageUrl, url, html, OG_VIDEO, listener);
    }
}
