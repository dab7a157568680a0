/*
 * Full-screen WebView, with JavaScript enabled, that loads the URL openUrl passes under the
 * "uri_key" extra. Links followed inside the page load in the same view, and the back key steps
 * back through page history before closing the activity.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallerex.vyprvpn.app.R;

public class WebViewActivity extends Activity {
    private WebView webView;

    public static void openUrl(Context context, String uri) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("uri_key", uri);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new UrlLoadingClient());
        webView.getSettings().setJavaScriptEnabled(true);

        String uri = getIntent().getStringExtra("uri_key");
        webView.loadUrl(uri);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The default key handling runs only when there is no page history left, or for other
        // keys.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private final class UrlLoadingClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loading the URL here and returning true marks the navigation as handled, so the link
            // opens in this view rather than in another app.
            webView.loadUrl(url);
            return true;
        }
    }
}
