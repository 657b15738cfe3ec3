package com.dralerex.meecast.extractor;

import android.content.Context;

import java.util.regex.Pattern;

import video.parser.VideoParser;

/**
 * Finds the video of a page in the src of its &lt;source&gt; and &lt;video&gt; tags.
 */
public class SourceTagExtractor {
    private static final Pattern SOURCE_SRC = Pattern.compile(
            "<(?:source|video)\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);
    private final String pageUrl;

    public SourceTagExtractor(String url) {
        this.pageUrl = url;
    }

    /**
     * Links in html are taken relative to url.
     */
    public void extractStreams(String url, VideoParser.ParseListener listener, String html, Context context) {
        ExtractorFactory.reportStreams(pageUrl, url, html, SOURCE_SRC, listener);
    }
}
