/*
 * Shows the page from the "url" extra in a WebView with JavaScript enabled. The "title" extra,
 * when present, replaces the screen title, and the WebView is destroyed with the activity.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * Shows a web page; extras "title" (shown as the screen title) and "url".
 */
public class WebBrowserActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient attached, links the page opens load inside this view instead
        // of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no "url" extra the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // activity is still being torn down.
        webView.destroy();
        super.onDestroy();
    }
}
