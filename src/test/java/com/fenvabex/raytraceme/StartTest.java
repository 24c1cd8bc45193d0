/*
 * Checks how MainActivity starts. It loads the asset URL with platform, version and store
 * parameters, wires in the RTMNative bridge and its clients, and switches the platform on Fire TV.
 * Without a WebView it shows fallback text instead. The served start page must carry the host's
 * stylesheet and script right after head.
 */
package com.fenvabex.raytraceme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.billing.AssetWebViewClient;
import app.billing.FileChooserClient;
import app.billing.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The start and the start page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * appassets.androidplatform.net is the default domain of androidx WebViewAssetLoader; the
     * query tells the page its platform, version and store.
     */
    static final String START = "https://appassets.androidplatform.net/assets/web/index.html?platform=android&ver=1.0.12&store=play";

    @Test
    public void startLoadsThePageWithTheBridgeAndClients() {
        MainActivity activity = Host.start();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(START, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("RTMNative") instanceof JsBridge);
        assertTrue(web.getWebViewClient() instanceof AssetWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof FileChooserClient);
        WebSettings settings = activity.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(100, settings.getTextZoom());
    }

    @Test
    public void fireTvGetsItsPlatform() {
        // Reporting the Fire TV system feature must change only the platform parameter, to firetv.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        MainActivity activity = Host.start();
        assertEquals(START.replace("platform=android", "platform=firetv"), shadowOf(activity.webView).getLastLoadedUrl());
    }

    /**
     * Throws from the WebView constructor as a device without a WebView package would, so the
     * activity has to leave webView null.
     */
    @Implements(WebView.class)
    public static class MissingWebView extends ShadowWebView {
        @Implementation
        protected void __constructor__(Context context) {
            throw new IllegalStateException("no WebView package");
        }
    }

    @Test
    @Config(shadows = MissingWebView.class)
    public void withoutWebViewTheFallbackTextShows() {
        MainActivity activity = Host.start();
        assertNull(activity.webView);
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        // This relies on the fallback being a FrameLayout whose first child is the TextView,
        // placed first in the content frame.
        TextView text = (TextView) ((FrameLayout) frame.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("System WebView"));
    }

    @Test
    public void startPageGetsTheHostTagsAfterHead() throws Exception {
        MainActivity activity = Host.start();
        WebResourceResponse page = shadowOf(activity.webView).getWebViewClient()
                .shouldInterceptRequest(activity.webView, Host.request(START));
        assertEquals("text/html", page.getMimeType());
        // no-store keeps the rewritten page from being cached, so each start serves it fresh.
        assertEquals("no-store", page.getResponseHeaders().get("Cache-Control"));
        String html = Host.read(page.getData());
        // The host stylesheet and script must come straight after head, before meta charset, each
        // tagged with the same version as the URL.
        assertTrue(html, html.contains("<head><link rel=\"stylesheet\" href=\"../host/android.css?v=1.0.12\">"
                + "<script src=\"../host/android.js?v=1.0.12\"></script>\n<meta charset"));
    }
}
