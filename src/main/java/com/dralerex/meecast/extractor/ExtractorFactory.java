package com.dralerex.meecast.extractor;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import video.model.VideoModel;
import video.parser.VideoParser;

public class ExtractorFactory {

    /**
     * The parser for a page that needs no script: YouTube and Vimeo pages, else null.
     */
    public static VideoParser create(String url) {
        if (url.contains("youtube")) {
            return new YoutubeGetter(url);
        } else if (url.contains("vimeo")) {
            return new VimeoGetter(url);
        }
        return null;
    }

    /**
     * One model the way WebBrowserFragment.parseVideoJson builds it: the page, the stream, the
     * page's host as name.
     */
    static VideoModel createModel(String pageUrl, String streamUrl) {
        VideoModel model = new VideoModel();
        model.rawUrl = pageUrl;
        model.resolution = "720p";
        model.name = Uri.parse(pageUrl).getHost();
        model.extension = streamUrl.contains(".m3u8") ? "m3u8" : "mp4";
        model.realUrl = streamUrl;
        return model;
    }

    /**
     * Lists group 1 of each match in the HTML (links taken relative to baseUrl, each once) and
     * reports them: onSuccess with the models, onError when none is found.
     */
    static void reportStreams(String pageUrl, String baseUrl, String html, Pattern pattern, VideoParser.ParseListener listener) {
        ArrayList<String> streams = new ArrayList<>();
        Matcher matcher = pattern.matcher(html.replace("\\/", "/").replace("&amp;", "&"));
        while (matcher.find()) {
            try {
                String stream = new URL(new URL(baseUrl), matcher.group(1)).toString();
                if (!streams.contains(stream))
                    streams.add(stream);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        ArrayList<VideoModel> videoList = new ArrayList<>();
        for (String stream : streams) {
            videoList.add(createModel(pageUrl, stream));
        }
        if (listener == null)
            return;
        if (videoList.isEmpty()) {
            listener.onError(String.format("[%s] no stream found", pageUrl));
        } else {
            listener.onSuccess(videoList);
        }
    }
}
