/*
 * Drives WebViewActivity in two steps. First openUrl is called from a bare Activity, and
 * Robolectric's shadow captures the Intent it starts. Then that same Intent is used to build
 * WebViewActivity, whose WebView must report the passed address as the last one it loaded.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.rallerex.vyprvpn.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The older web page screen: openUrl's intent resolves to the declared activity, which loads the
 * address it carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewActivityTest {

    @Test
    public void openUrlStartsTheDeclaredScreenWhichLoadsTheAddress() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.openUrl(caller, "https://support.example/faq");

        Intent started = shadowOf(caller).getNextStartedActivity();
        // getActivityInfo throws NameNotFoundException when the component is not declared in the
        // manifest, and the test's throws clause turns that into a failure. If no Intent was
        // started at all, started is null and this line fails with a NullPointerException.
        ActivityInfo info = caller.getPackageManager().getActivityInfo(started.getComponent(), 0);
        assertNotNull(info);

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // getLastLoadedUrl is shadow state recorded from the loadUrl call; no page is actually
        // fetched.
        assertEquals("https://support.example/faq", shadowOf(webView).getLastLoadedUrl());
    }
}
