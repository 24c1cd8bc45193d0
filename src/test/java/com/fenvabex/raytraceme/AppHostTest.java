/*
 * Starts MainActivity under Robolectric through the Host helpers and checks how it hosts its
 * WebView. It covers which asset URLs are served and with what types, how uncaught crashes are
 * logged and passed on, how window insets become padding, recovery after the renderer dies, and
 * restoring the page from saved state. Tests that touch the default uncaught handler restore the
 * previous one in finally, because that handler is global to the test process.
 */
package com.fenvabex.raytraceme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Bundled files, crash log, insets, renderer loss, saved state. */
@RunWith(RobolectricTestRunner.class)
public class AppHostTest {
    /**
     * Only https on this host is served; the same path on another host, or over http, gets null.
     */
    static final String ASSETS = "https://appassets.androidplatform.net/assets/";

    static WebResourceResponse fetch(MainActivity activity, String url) {
        // Goes through the client installed on the WebView, so the activity's own interception
        // rule decides the answer.
        return shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView, Host.request(url));
    }

    @Test
    public void bundledFilesAreServedWithTheirTypes() throws Exception {
        MainActivity activity = Host.start();
        // The query string is ignored when the file is looked up.
        WebResourceResponse css = fetch(activity, ASSETS + "host/android.css?v=1.0.12");
        assertEquals("text/css", css.getMimeType());
        assertTrue(Host.read(css.getData()).contains("body"));
        assertEquals("text/javascript", fetch(activity, ASSETS + "host/android.js").getMimeType());
        // An .svgz file is typed image/svg+xml, and its data reads as plain SVG text.
        WebResourceResponse svgz = fetch(activity, ASSETS + "host/icon.svgz");
        assertEquals("image/svg+xml", svgz.getMimeType());
        assertTrue(Host.read(svgz.getData()).startsWith("<svg"));

        // A missing file still gets a response object, with no type and no data, rather than null;
        // the load is therefore not passed on to the network.
        WebResourceResponse missing = fetch(activity, ASSETS + "host/none.png");
        assertNull(missing.getMimeType());
        assertNull(missing.getData());
        assertNull(fetch(activity, "https://elsewhere.example/assets/host/android.css"));
        assertNull(fetch(activity, "http://appassets.androidplatform.net/assets/host/android.css"));
    }

    @Test
    public void crashesAreAppendedToTheLogThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handed = new Throwable[1];
        // Installed before start, so the activity's logger wraps this handler and hands crashes on
        // to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handed[0] = error);
        try {
            MainActivity activity = Host.start();
            Thread.UncaughtExceptionHandler logger = Thread.getDefaultUncaughtExceptionHandler();
            logger.uncaughtException(Thread.currentThread(), new IllegalStateException("first crash"));
            IllegalStateException second = new IllegalStateException("second crash");
            // A second crash is appended after the first rather than replacing it, and the same
            // Throwable is passed on.
            logger.uncaughtException(Thread.currentThread(), second);
            assertSame(second, handed[0]);
            String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "crash.log").toPath()), "UTF-8");
            assertTrue(log, log.contains("IllegalStateException: first crash") && log.contains("second crash"));
            // Full stack traces are written, including the frame of this test.
            assertTrue(log, log.contains("at com.fenvabex.raytraceme.AppHostTest"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void windowInsetsBecomeTheFramesPadding() {
        MainActivity activity = Host.start();
        View frame = (View) activity.webView.getParent();
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 20, 3, 0))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300))
                .build();
        // System bars give 1, 20, 3 and 0, and the keyboard's bottom inset of 300 becomes the
        // bottom padding.
        frame.dispatchApplyWindowInsets(insets);
        assertEquals(1, frame.getPaddingLeft());
        assertEquals(20, frame.getPaddingTop());
        assertEquals(3, frame.getPaddingRight());
        assertEquals(300, frame.getPaddingBottom());
    }

    @Test
    public void aLostRendererRecreatesTheActivity() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A no-op handler, so crashes handed on by the logger do nothing in the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            WebViewClient client = shadowOf(activity.webView).getWebViewClient();
            // Returning true tells the WebView that the loss is handled, so the process is not
            // killed.
            assertTrue(client.onRenderProcessGone(activity.webView, new RenderProcessGoneDetail() {
                public boolean didCrash() { return true; }
                public int rendererPriorityAtExit() { return 0; }
            }));
            // The new activity instance appears only after the main looper runs its queued work.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotSame(activity, controller.get());
            // The new instance's crash logger takes the old one's place: a crash is logged once.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("late"));
            String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "crash.log").toPath()), "UTF-8");
            assertEquals(log.indexOf("late"), log.lastIndexOf("late"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void savedStateIsRestoredInsteadOfTheStartUrl() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The pushed entry becomes the page URL that is saved in the bundle.
        shadowOf(controller.get().webView).pushEntryToHistory(StartTest.START + "#gallery");
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // The restored activity loads the saved URL with its fragment, not the plain start URL.
        assertEquals(StartTest.START + "#gallery", shadowOf(restored.webView).getLastLoadedUrl());
    }
}
