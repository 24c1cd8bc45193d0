/*
 * Gives the tests and the Robolectric entry point one way to drive MainActivity. start builds a
 * resumed activity, post hands JSON to the object registered as RTMNative, and scripts waits for
 * the work to settle and then drains what the app sent to the page. RecordingWebView keeps those
 * scripts in one static list that start and scripts both clear, so each read sees only the scripts
 * sent since the one before. reply, request and read turn a host callback script, a URL and a
 * response body into forms a test can check.
 */
package com.fenvabex.raytraceme;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.billing.JsBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The WebView host's part for the start and the tests: requests, page scripts, waiting. */
public final class Host {
    /** A WebView that keeps every script the app sends to the page. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static, so it outlives each activity and test; only start and scripts empty
         * it.
         */
        public static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Passing the call on keeps ShadowWebView's own record of the last script and its
            // callback, which tests read through getLastEvaluatedJavascript.
            super.evaluateJavascript(script, callback);
        }
    }

    public static MainActivity start() {
        // Clearing first keeps scripts from an earlier activity out of the new one's results;
        // setup drives the activity through create, start and resume.
        RecordingWebView.scripts.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Posts a command through the RTMNative bridge; returns the scripts sent to the page. */
    public static List<String> post(MainActivity activity, String json) throws Exception {
        ((JsBridge) shadowOf(activity.webView).getJavascriptInterface("RTMNative")).post(json);
        return scripts(activity);
    }

    /** Lets the work finish; returns the scripts sent to the page since the last call. */
    public static List<String> scripts(MainActivity activity) throws Exception {
        settle(activity);
        // The copy is taken before the clear, so the list handed back is not emptied along with
        // the shared one.
        List<String> sent = new ArrayList<>(RecordingWebView.scripts);
        RecordingWebView.scripts.clear();
        return sent;
    }

    /** The JSON that a window.__rtmHost&&__rtmHost("...") script hands the page. */
    public static JSONObject reply(String script) throws Exception {
        String prefix = "window.__rtmHost&&__rtmHost(";
        if (!script.startsWith(prefix)) {
            throw new AssertionError(script);
        }
        // This drops the prefix and the last character, taken to be the closing parenthesis. For
        // window.__rtmHost&&__rtmHost("{\"rid\":8}") it leaves the quoted literal "{\"rid\":8}".
        // Wrapping that in brackets lets JSONArray unescape it into the text {"rid":8}, which is
        // then parsed as the object.
        String quoted = script.substring(prefix.length(), script.length() - 1);
        return new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
    }

    /**
     * A main-frame GET with no headers, no gesture and no redirect, which is enough for
     * shouldInterceptRequest to serve a page.
     */
    public static WebResourceRequest request(String url) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies until the end of the stream and then decodes the bytes as UTF-8; the stream is
        // left open for the caller.
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    /** Lets the app's background work and the main looper finish. */
    public static void settle(MainActivity activity) throws Exception {
        // Each pass submits a no-op to the app's executor, waits for it, and then runs whatever is
        // queued on the main looper. Four passes let a chain finish in which background work posts
        // to the main thread and that posts more background work, up to four hand-offs.
        for (int i = 0; i < 4; i++) {
            activity.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
