/*
 * Forwards each WebView load-progress change to the fragment's handler as message 6, with the
 * progress value boxed as an Integer in obj.
 */
package com.dralerex.meecast.ui;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
    final WebBrowserFragment fragment;

    ProgressChromeClient(WebBrowserFragment webBrowserFragment) {
        this.fragment = webBrowserFragment;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        // Nothing is sent while the fragment's handler is null.
        if (fragment.handler != null) {
            Message message = fragment.handler.obtainMessage();
            message.what = 6;
            message.obj = newProgress;
            fragment.handler.sendMessage(message);
        }
    }
}
