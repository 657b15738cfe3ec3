package com.dralerex.meecast.ui;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Forwards page load progress, 0 to 100, to the fragment handler as message 6. Nothing is sent
 * while the handler is null.
 */
class ProgressChromeClient extends WebChromeClient {
    final WebBrowserFragment activity;

    ProgressChromeClient(WebBrowserFragment webBrowserFragment) {
        this.activity = webBrowserFragment;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
        if (activity.handler != null) {
            Message message = activity.handler.obtainMessage();
            message.what = 6;
            message.obj = i;
            activity.handler.sendMessage(message);
        }
    }
}
