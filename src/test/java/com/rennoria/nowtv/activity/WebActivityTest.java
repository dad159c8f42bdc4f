/*
 * Drives the web page screen through Robolectric. It starts the activity with a url and the about
 * flag, then checks the loaded url, the About Us heading and the progress bar. Back must first
 * walk the WebView's history and finish the activity only once there is none.
 */
package com.rennoria.nowtv.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rennoria.nowtv.AppHarness;
import com.rennoria.nowtv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppHarness {

    @Test
    public void webPage_loadsTheUrl_andBackWalksItsHistoryFirst() {
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", backend.url() + "page/about.html").putExtra("isAboutUs", true);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(backend.url() + "page/about.html", shadow.getLastLoadedUrl());
        assertEquals("About Us", ((TextView) activity.findViewById(R.id.txt_WebView_Heading)).getText().toString());

        // The shadow WebView does not run client callbacks itself, so the test calls
        // onPageFinished to drive the progress bar to GONE.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar_webView).getVisibility());

        // With history, back must call goBack once and keep the activity; with none, the header's
        // left button finishes it.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        activity.findViewById(R.id.relativeLayoutHeaderLeft).performClick();
        assertTrue(activity.isFinishing());
    }
}
