/*
 * Receives the result of a video-list parse and reports it to WebBrowserFragment, storing the list
 * in playList and calling sendParseMessage with whether it succeeded.
 */
package com.dralerex.meecast.ui;

import video.model.VideoModel;
import video.parser.VideoParser;

import java.util.List;

class ListLoadCallback implements VideoParser.ParseListener {
    final WebBrowserFragment fragment;

    ListLoadCallback(final WebBrowserFragment webBrowserFragment) {
        this.fragment = webBrowserFragment;
    }

    @Override
    public void onSuccess(List<VideoModel> videoModels) {
        boolean success = false;
        // A null or empty list counts as failure and leaves the old playList untouched.
        if (videoModels != null && videoModels.size() > 0) {
            fragment.playList = videoModels;
            success = true;
        }
        fragment.sendParseMessage(success);
    }

    @Override
    public void onError(String error) {
        fragment.sendParseMessage(false);
    }
}
