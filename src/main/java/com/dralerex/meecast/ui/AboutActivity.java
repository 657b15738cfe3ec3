/*
 * Shows one contact web page in a WebView, with a back icon. onCreate inflates the layout, sets a
 * custom user agent and applies the page settings. onResume loads the page, and onPause loads it
 * again and clears the back history. The back icon and the hardware back key follow the same rule:
 * step back in the WebView's history while there is any, otherwise close the activity.
 */
package com.dralerex.meecast.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dralerex.meecast.BaseActivity;
import com.dralerex.meecast.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

    private WebView webView = null;

    /**
     * Turns on JavaScript, DOM and database storage and the app cache, and blocks file access from
     * the page and from file URLs. It also makes the view take focus. It runs in onCreate after
     * the user agent is set, and no page has loaded yet at that point.
     */
    private void configureWebView(WebView webView)
    {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webView.requestFocusFromTouch();
    }

    /**
     * Called from onPause. It starts the page load and then clears the back history.
     */
    private void loadContactPageAndClearHistory()
    {
        webView.loadUrl("http://www.tvcast.example/contact.html");
        webView.clearHistory();
    }

    /**
     * Called from onResume, so the page loads on every return to the foreground, including the
     * first start.
     */
    private void loadContactPage()
    {
         webView.loadUrl("http://www.tvcast.example/contact.html");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case  R.id.about_icon_back:
                // Web history comes first, and the activity closes only when the WebView has
                // nothing to go back to.
                if(webView.canGoBack())
                    webView.goBack();
                else
                    finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity_layout);
        webView = findViewById(R.id.webview_about);
        // Replaces the default user agent before the first load, which happens in onResume.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.119 Mobile Safari/537.36");
        findViewById(R.id.about_icon_back).setOnClickListener(this);
        configureWebView(webView);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isNeedEsc = false;
        // Back is consumed by returning true only when the WebView stepped back. When it finishes
        // the activity instead, and for every other key, the event still goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(webView.canGoBack())
            {
                webView.goBack();
                isNeedEsc = true;
            }
            else
            {
                finish();
            }
        }
        if(isNeedEsc)
        {
            return  true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        loadContactPageAndClearHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContactPage();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
