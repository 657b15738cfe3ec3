package com.dralerex.meecast.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralerex.meecast.R;
import com.dralerex.meecast.common.AppUtils;

/**
 * Tracks the current URL and starts video detection. Listed pages get message 9 after one second;
 * other pages run the injected parse_video_url bridge over their HTML.
 */
class PageLoadWebViewClient extends WebViewClient {
    final WebBrowserFragment activity;

    PageLoadWebViewClient(WebBrowserFragment webBrowserFragment) {
        this.activity = webBrowserFragment;
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String currentUrl, boolean b) {
        super.doUpdateVisitedHistory(webView, currentUrl, b);
        activity.currentUrl = currentUrl;
        // While the home page is shown, the back stack is cleared, so back cannot return to
        // earlier pages.
        if (activity.showingHome) {
            activity.webView.clearHistory();
        }
        if (currentUrl != null && currentUrl.contains("youtube")) {
            if (activity.handler != null) {
                activity.handler.sendEmptyMessageDelayed(9, 1000);
                activity.parseWebView = webView;
            }
        } else {
            webView.loadUrl("javascript:window.parse_video_url.parseVideoUrl(document.getElementsByTagName('html')[0].innerHTML);");
        }
        // Each history change reports no result until a later parse reports otherwise.
        activity.sendParseMessage(false);
    }

    @Override
    public void onPageCommitVisible(WebView webView, String url) {
        super.onPageCommitVisible(webView, url);
        activity.currentUrl = url;
        // Pages whose URL contains "1tv" are parsed from the head only.
        if (activity.currentUrl.contains("1tv")) {
            webView.loadUrl("javascript:window.parse_video_url.parseVideoUrl(document.head.innerHTML);");
        } else {
            if (AppUtils.containsAnyResource(url, R.array.page_finish_contains) && activity.handler != null) {
                activity.handler.sendEmptyMessageDelayed(9, 1000);
                activity.parseWebView = webView;
            } else {
                webView.loadUrl("javascript:window.parse_video_url.parseVideoUrl(document.getElementsByTagName('html')[0].innerHTML);");
            }
        }
        activity.sendParseMessage(false);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        activity.currentUrl = url;
        if (activity.currentUrl.contains("1tv")) {
            webView.loadUrl("javascript:window.parse_video_url.parseVideoUrl(document.head.innerHTML);");
        } else {
            if (AppUtils.containsAnyResource(url, R.array.page_finish_contains) && activity.handler != null) {
                // The delayed parse is scheduled only while the cast button is hidden.
                if (activity.castButton.getVisibility() == View.GONE) {
                    activity.handler.sendEmptyMessageDelayed(9, 1000);
                }
                activity.parseWebView = webView;
            } else {
                webView.loadUrl("javascript:window.parse_video_url.parseVideoUrl(document.getElementsByTagName('html')[0].innerHTML);");
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Pending delayed parses are dropped on every navigation except to ivi pages, so an
        // earlier page's parse does not run after leaving it.
        if (!(url.contains("ivi.tv") || url.contains("ivi.com"))) {
            if (activity.handler != null) {
                activity.handler.removeMessages(9);
            }
        }
        if (activity.handler != null) {
            Message msg = activity.handler.obtainMessage();
            msg.what = 7;
            msg.obj = url;
            activity.handler.sendMessage(msg);
        }
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebResourceResponse response = null;
        if (AppUtils.containsAnyResource(url, R.array.white_list)) {
            response = super.shouldInterceptRequest(webView, url);
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true cancels the load, so only URLs on the white list are navigated to.
        return !AppUtils.containsAnyResource(url, R.array.white_list);
    }

    /**
     * Both overloads must apply the same white list rule.
     */
    @TargetApi(21)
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
