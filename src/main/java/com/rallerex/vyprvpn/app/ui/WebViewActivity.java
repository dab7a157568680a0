/*
 * Shows the page named by the uri_key intent extra in a full-screen WebView with JavaScript on and
 * file access off. Link navigation stays inside the view, and the back key steps back through page
 * history before any default handling.
 */
package com.rallerex.vyprvpn.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallerex.vyprvpn.app.R;

public class WebViewActivity extends Activity {
    public static final int DEFAULT_VALUE = 0;
    
    public WebView webView;

    /**
     * A WebViewClient that loads URLs within the WebView.
     */
    public final class UrlLoadingClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this view and returning true stops the link from being handed to
            // another app.
            view.loadUrl(url);
            return true; // Handle the URL inside the WebView.
        }
    }

    /**
     * The annotation only silences the lint warning raised by setJavaScriptEnabled(true).
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new UrlLoadingClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);

        String uri = getIntent().getStringExtra("uri_key");
        webView.loadUrl(uri);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercept the back button
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
