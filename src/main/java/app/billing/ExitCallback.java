/*
 * Receives a string through a WebView ValueCallback and, when it contains "exit" (case-sensitive),
 * moves the activity's task to the background instead of finishing it.
 */
package app.billing;

import android.webkit.ValueCallback;

import com.fenvabex.raytraceme.MainActivity;

import kotlin.text.StringsKt;

public final class ExitCallback implements ValueCallback {
    public final MainActivity activity;

    public ExitCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onReceiveValue(Object obj) {
        String value = (String) obj;
        if (value != null && StringsKt.contains(value, "exit", false)) {
            this.activity.moveTaskToBack(true);
        }
    }
}
