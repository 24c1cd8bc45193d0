/*
 * Thin wrappers around two calls that first appear in API 33, so callers must check the SDK level
 * before using them.
 */
package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Calls that exist from API 33 on.
 */
public final class PlatformCompat {
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static Object getStreamExtra(Intent intent) {
        // The typed overload returns the stream extra as a Uri, or null when it is absent.
        return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    }
}
