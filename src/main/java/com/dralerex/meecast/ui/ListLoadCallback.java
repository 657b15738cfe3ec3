package com.dralerex.meecast.ui;

import video.model.VideoModel;
import video.parser.VideoParser;

import java.util.List;

/**
 * A non-empty list is stored in the fragment and reported as success. An empty list, null or an
 * error reports failure and leaves the stored list as it was.
 */
class ListLoadCallback implements VideoParser.ParseListener {
    final WebBrowserFragment activity;

    ListLoadCallback(final WebBrowserFragment webBrowserFragment) {
        this.activity = webBrowserFragment;
    }

    @Override
    public void onSuccess(List<VideoModel> videoModels) {
        boolean r = false;
        if (videoModels != null && videoModels.size() > 0) {
            activity.playList = videoModels;
            r = true;
        }
        activity.sendParseMessage(r);
    }

    @Override
    public void onError(String e) {
        activity.sendParseMessage(false);
    }
}
