/*
 * OkHttp callback for one Vimeo page request. On success it gives the body text, url and listener
 * to the owning VimeoGetter's parsePage; on failure it reports an error naming the url, if a
 * listener is set.
 */
package com.dralerex.meecast.extractor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import video.parser.VideoParser;

class VimeoCallback implements Callback {
    final String url;
    final VideoParser.ParseListener listener;
    final VimeoGetter owner;

    VimeoCallback(VimeoGetter owner, VideoParser.ParseListener listener, String url) {
        this.owner = owner;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (listener != null)
            listener.onError(String.format("[%s] loadPage failed", url));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // An IOException from reading the body leaves onResponse before parsePage runs, so the
        // listener is not told.
        owner.parsePage(url, listener, response.body().string());
    }
}
