/*
 * Checks how MainActivity moves intents between Android and the page. An image shared at launch is
 * held until onPageFinished and then sent once as base64. Later shares go at once, and unreadable
 * or oversized files are dropped. File-chooser requests pick a target app from the accept types
 * and hand the result back to the waiting callback. Back is routed through the page once it is
 * ready.
 */
package com.fenvabex.raytraceme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebViewClient;
import android.window.OnBackInvokedCallback;

import app.billing.BackInvokeCallback;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Shared images, file picks and back. */
@RunWith(RobolectricTestRunner.class)
public class PageIntentsTest {
    /**
     * The URL handed to onPageFinished when a test marks the page as loaded.
     */
    static final String PAGE = StartTest.START;

    static Uri image(byte[] bytes) throws Exception {
        // The file ends in .bin and need not hold a real image; the tests still expect image/jpeg
        // to be reported to the page.
        File file = File.createTempFile("shared", ".bin");
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    static Intent share(Uri uri) {
        return new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri);
    }

    static void pageFinished(MainActivity activity) {
        // Calls the app's WebViewClient directly to say the page has loaded, since the app holds
        // shared images until then.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageFinished(activity.webView, PAGE);
    }

    @Test
    public void sharedImageAtStartGoesToThePageOnceItIsReady() throws Exception {
        byte[] bytes = {1, 2, 3, 4};
        // buildActivity is used here instead of Host.start so the share intent reaches onCreate,
        // so the recorded scripts have to be cleared by hand.
        Host.RecordingWebView.scripts.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share(image(bytes))).setup().get();
        assertTrue(Host.scripts(activity).isEmpty());
        pageFinished(activity);
        List<String> scripts = Host.scripts(activity);
        assertEquals(1, scripts.size());
        String script = scripts.get(0);
        assertTrue(script, script.startsWith("window.__rtmShared&&__rtmShared("));
        // Everything between the first parenthesis and the final character becomes a JSON array,
        // giving the base64 data as argument 0 and the MIME type as argument 1.
        JSONArray args = new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.length() - 1) + "]");
        assertArrayEquals(bytes, Base64.decode(args.getString(0), 0));
        assertEquals("image/jpeg", args.getString(1));
    }

    @Test
    public void laterSharesGoAtOnceAndBadOnesAreDropped() throws Exception {
        MainActivity activity = Host.start();
        pageFinished(activity);
        // Drains the scripts produced by the page load so that only the share's own script is
        // counted next.
        Host.scripts(activity);
        Intent clip = new Intent(Intent.ACTION_SEND);
        // This share has no EXTRA_STREAM and carries its Uri only in ClipData, and the test
        // expects it to be found there.
        clip.setClipData(ClipData.newRawUri("", image(new byte[]{9})));
        activity.onNewIntent(clip);
        assertEquals(1, Host.scripts(activity).size());

        activity.onNewIntent(share(Uri.fromFile(new File("/no/such/image"))));
        File big = File.createTempFile("big", ".bin");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // That is 41,943,041 bytes, one past 40 MiB, so the test expects 40 MiB to be the
            // largest share that still goes to the page.
            file.setLength(40 * 1024 * 1024 + 1);
        }
        activity.onNewIntent(share(Uri.fromFile(big)));
        assertTrue(Host.scripts(activity).isEmpty());
    }

    static FileChooserParams params(String... types) {
        return new FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // createIntent gives a generic GET_CONTENT intent; the assertions below show which
            // target the app builds instead.
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
    }

    /**
     * Every value is recorded, null included, so a test can tell a callback released with null
     * from one never called.
     */
    static class Picked implements ValueCallback<Uri[]> {
        final List<Uri[]> values = new ArrayList<>();

        public void onReceiveValue(Uri[] value) {
            values.add(value);
        }
    }

    static Intent choose(MainActivity activity, Picked picked, String... types) {
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        assertTrue(chrome.onShowFileChooser(activity.webView, picked, params(types)));
        // The chooser must report that it handled the request, and the intent it started for a
        // result is what the test inspects.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return intent;
    }

    @Test
    public void fileChooserPicksTheAppAndHandsBackTheUri() throws Exception {
        MainActivity activity = Host.start();
        Picked first = new Picked();
        // Drive is expected even though OneDrive is also listed, so x-rtm-drive wins when both
        // appear.
        Intent drive = choose(activity, first, "image/*,x-rtm-drive", "x-rtm-onedrive");
        assertEquals("com.google.android.apps.docs", drive.getPackage());
        assertEquals(Intent.ACTION_GET_CONTENT, drive.getAction());
        Picked second = new Picked();
        assertEquals("com.microsoft.skydrive", choose(activity, second, "x-rtm-onedrive").getPackage());
        // Opening a second chooser must release the first pending callback with null before
        // keeping the new one.
        assertEquals(1, first.values.size());
        assertNull(first.values.get(0));
        assertEquals("android.provider.action.PICK_IMAGES", choose(activity, new Picked(), "image/*").getAction());
        Picked png = new Picked();
        Intent open = choose(activity, png, "image/png");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // A request for image/png is widened to PNG, JPEG and WebP through EXTRA_MIME_TYPES on
        // OPEN_DOCUMENT.
        assertArrayEquals(new String[]{"image/png", "image/jpeg", "image/webp"}, open.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        Uri picked = Uri.parse("content://picker/1");
        Intent result = new Intent();
        result.setClipData(ClipData.newRawUri("", picked));
        // The result arrives only as ClipData, with no data Uri, and must reach the latest pending
        // callback, png.
        activity.onActivityResult(41, Activity.RESULT_OK, result);
        assertArrayEquals(new Uri[]{picked}, png.values.get(0));
        Picked cancelled = new Picked();
        choose(activity, cancelled, "image/*");
        // A cancelled result gives null even though it carries a data Uri.
        activity.onActivityResult(41, Activity.RESULT_CANCELED, new Intent().setData(picked));
        assertNull(cancelled.values.get(0));
    }

    @Test
    public void fileChooserWithNoAppToPickReleasesTheCallback() {
        MainActivity activity = Host.start();
        // With checkActivities on, Robolectric throws ActivityNotFoundException from startActivity
        // when nothing resolves the intent. The chooser then has to report false and drop its
        // stored callback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        assertFalse(chrome.onShowFileChooser(activity.webView, new Picked(), params("x-rtm-drive")));
        assertNull(activity.filePathCallback);
    }

    @Test
    public void backAsksThePageOnceReadyElseMovesTheTaskBack() {
        MainActivity activity = Host.start();
        activity.onBackPressed();
        // Before the page has loaded, back sends the task to the back without asking the page.
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // The system takes the callback from an app that opts in to it, as a device on API 33 can.
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication().getApplicationInfo(), "setEnableOnBackInvokedCallback", ClassParameter.from(boolean.class, true));
        activity = Host.start();
        pageFinished(activity);
        // The framework's private fields mActualDispatcher and mAllCallbacks are read by
        // reflection, so this depends on those names.
        Object dispatcher = ReflectionHelpers.getField(activity.getOnBackInvokedDispatcher(), "mActualDispatcher");
        Map<OnBackInvokedCallback, Integer> callbacks = ReflectionHelpers.getField(dispatcher, "mAllCallbacks");
        OnBackInvokedCallback registered = null;
        for (OnBackInvokedCallback callback : callbacks.keySet()) {
            // Only the app's BackInvokeCallback registered at priority 0 is taken. If none is
            // found, registered stays null and the call below fails the test.
            if (callback instanceof BackInvokeCallback && callbacks.get(callback) == 0) {
                registered = callback;
            }
        }
        registered.onBackInvoked();
        assertEquals("window.__rtmBack?__rtmBack():'exit'", shadowOf(activity.webView).getLastEvaluatedJavascript());
        ValueCallback<String> answer = shadowOf(activity.webView).getLastEvaluatedJavascriptCallback();
        // evaluateJavascript hands back a JSON-encoded result, hence the quotes. "stay" must leave
        // the task where it is.
        answer.onReceiveValue("\"stay\"");
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onBackPressed();
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"exit\"");
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
