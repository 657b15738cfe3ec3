package com.dralerex.meecast.extractor;

import android.content.Context;

import java.util.ArrayList;

import video.model.VideoModel;
import video.parser.VideoParser;

/**
 * The stream url is already taken from the page's JSON by the caller: one model for it.
 */
public class MegogoExtractor extends VideoParser {

    public MegogoExtractor(String url) {
        super(url);
    }

    @Override
    public void fetchList(String url, ParseListener listener, Context context) {
        ArrayList<VideoModel> videoList = new ArrayList<>();
        videoList.add(ExtractorFactory.createModel(name, url));
        if (listener != null)
            listener.onSuccess(videoList);
    }
}
