/*
 * Downloads a page asynchronously with OkHttp and passes its body to
 * ExtractorFactory.reportStreams with LIVE_LINK. That call reports the found stream links, or an
 * error, to the listener on OkHttp's callback thread.
 */
package com.dralerex.meecast.extractor;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import video.parser.VideoParser;

/**
 * Downloads a live channel page and lists each live stream link (.m3u8) in it.
 */
public class Livechannel52Extractor extends VideoParser {
    /**
     * Group 1 is an http, https or protocol-relative link ending in .m3u8 with an optional query.
     * The lookahead makes it stop at whitespace, a quote, an angle bracket, a backslash or end of
     * input, so "//cdn.x/live.m3u8?t=1" followed by a quote is captured whole.
     */
    private static final Pattern LIVE_LINK = Pattern.compile(
            "((?:https?:)?//[^\\s\"'<>\\\\]+?\\.m3u8(?:\\?[^\\s\"'<>\\\\]*)?)(?=[\\s\"'<>\\\\]|$)",
            Pattern.CASE_INSENSITIVE);

    public Livechannel52Extractor(String url) {
        super(url);
    }

    @Override
    public void fetchList(final String url, final ParseListener listener, Context context) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(60, TimeUnit.SECONDS);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        clientBuilder.build().newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With no listener the failure is dropped.
                if (listener != null)
                    listener.onError(String.format("[%s] getpage failed", url));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The fetched url is the base for relative links. The status code is not checked,
                // so an error page with no .m3u8 links ends in onError.
                ExtractorFactory.reportStreams(name, url, response.body().string(), LIVE_LINK, listener);
            }
        });
    }
}
