/*
 * Runs as a JUnit test only so that Robolectric hosts the activity, with RecordingWebView
 * capturing scripts. The page is served and marked as loaded before any command is sent, so
 * commands reach a ready page. Each command's scripts are drained through Host.scripts before the
 * next command is posted.
 */
package com.fenvabex.raytraceme;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import app.billing.JsBridge;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start, not a test: runs MainActivity under Robolectric, prints the URL its WebView loads and
 * the page served for it, then posts each line of the file named by -Dcommands through the
 * RTMNative bridge and prints the scripts the app sends to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start();
        ShadowWebView web = shadowOf(activity.webView);
        String url = web.getLastLoadedUrl();
        System.out.println("URL: " + url);
        WebViewClient client = web.getWebViewClient();
        // The WebView under Robolectric loads nothing, so the page is fetched from the app's own
        // request handler.
        WebResourceResponse page = client.shouldInterceptRequest(activity.webView, Host.request(url));
        System.out.println(Host.read(page.getData()));
        client.onPageFinished(activity.webView, url);
        JsBridge bridge = (JsBridge) web.getJavascriptInterface("RTMNative");
        // The commands system property must name a readable file; without it Paths.get receives
        // null and the run fails.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            bridge.post(line);
            for (String script : Host.scripts(activity)) {
                System.out.println("< " + script);
            }
        }
    }
}
