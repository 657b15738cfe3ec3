/*
 * Drives video detection for the fragment's WebView and limits where it may navigate. On history
 * updates, page commits and page finishes it records the URL in fragment.currentUrl. It then does
 * one of two things: it injects JavaScript that passes page markup to parseVideoUrl on the page's
 * parse_video_url object, or it stores the WebView in fragment.parseWebView and posts message 9 to
 * the fragment's handler one second later. onPageStarted cancels a pending message 9 and posts
 * message 7 with the URL. Requests and navigations are gated by the white_list array resource, and
 * the handler is null-checked before each use.
 */
package com.dralerex.meecast.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralerex.meecast.R;
import com.dralerex.meecast.common.AppUtils;

class PageLoadWebViewClient extends WebViewClient {
    final WebBrowserFragment fragment;

    PageLoadWebViewClient(WebBrowserFragment webBrowserFragment) {
        this.fragment = webBrowserFragment;
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String currentUrl, boolean isReload) {
        super.doUpdateVisitedHistory(webView, currentUrl, isReload);
        fragment.currentUrl = currentUrl;
        // While showingHome is set, history is wiped after each visit, so the back stack holds no
        // entries from that state.
        if (fragment.showingHome) {
            fragment.webView.clearHistory();
        }
        // URLs containing youtube defer parsing to message 9 one second later; other URLs have the
        // markup of their whole html element parsed at once.
        if (currentUrl != null && currentUrl.contains("youtube")) {
            if (fragment.handler != null) {
                fragment.handler.sendEmptyMessageDelayed(9, 1000);
                fragment.parseWebView = webView;
            }
        } else {
            webView.loadUrl("javascript:window.parse_video_url.parseVideoUrl(document.getElementsByTagName('html')[0].innerHTML);");
        }
        // Called with false after every history update, whichever branch ran.
        fragment.sendParseMessage(false);
    }

    @Override
    public void onPageCommitVisible(WebView webView, String url) {
        super.onPageCommitVisible(webView, url);
        fragment.currentUrl = url;
        // Pages whose URL contains 1tv have only their head markup parsed.
        if (fragment.currentUrl.contains("1tv")) {
            webView.loadUrl("javascript:window.parse_video_url.parseVideoUrl(document.head.innerHTML);");
        } else {
            // URLs matching page_finish_contains are parsed later through message 9 instead of by
            // injected script; if the handler is null they fall through to injection.
            if (AppUtils.containsAnyResource(url, R.array.page_finish_contains) && fragment.handler != null) {
                fragment.handler.sendEmptyMessageDelayed(9, 1000);
                fragment.parseWebView = webView;
            } else {
                webView.loadUrl("javascript:window.parse_video_url.parseVideoUrl(document.getElementsByTagName('html')[0].innerHTML);");
            }
        }
        fragment.sendParseMessage(false);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        fragment.currentUrl = url;
        if (fragment.currentUrl.contains("1tv")) {
            webView.loadUrl("javascript:window.parse_video_url.parseVideoUrl(document.head.innerHTML);");
        } else {
            if (AppUtils.containsAnyResource(url, R.array.page_finish_contains) && fragment.handler != null) {
                // Unlike onPageCommitVisible, message 9 is posted only while the cast button is
                // hidden, but parseWebView is updated either way.
                if (fragment.castButton.getVisibility() == View.GONE) {
                    fragment.handler.sendEmptyMessageDelayed(9, 1000);
                }
                fragment.parseWebView = webView;
            } else {
                webView.loadUrl("javascript:window.parse_video_url.parseVideoUrl(document.getElementsByTagName('html')[0].innerHTML);");
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // A new page cancels a pending message 9, except for ivi.tv or ivi.com URLs, where an
        // earlier scheduled parse survives the navigation.
        if (!(url.contains("ivi.tv") || url.contains("ivi.com"))) {
            if (fragment.handler != null) {
                fragment.handler.removeMessages(9);
            }
        }
        if (fragment.handler != null) {
            Message msg = fragment.handler.obtainMessage();
            msg.what = 7;
            msg.obj = url;
            fragment.handler.sendMessage(msg);
        }
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebResourceResponse response = null;
        // The superclass is consulted only for white-listed URLs; any other URL gets null.
        if (AppUtils.containsAnyResource(url, R.array.white_list)) {
            response = super.shouldInterceptRequest(webView, url);
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true stops the WebView from loading a URL that matches no white_list entry;
        // white-listed URLs load normally.
        return !AppUtils.containsAnyResource(url, R.array.white_list);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        return !AppUtils.containsAnyResource(request.getUrl().toString(), R.array.white_list);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        WebResourceResponse response = null;
        if (AppUtils.containsAnyResource(request.getUrl().toString(), R.array.white_list)) {
            response = super.shouldInterceptRequest(webView, request);
        }
        return response;
    }
}
