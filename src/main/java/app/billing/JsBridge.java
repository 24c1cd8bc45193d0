/*
 * Receives JSON commands from page JavaScript. Malformed JSON is dropped, and each parsed command
 * goes to the UI thread as a CommandRunner with action 1, because interface calls arrive on a
 * different thread.
 */
package app.billing;

import android.webkit.JavascriptInterface;

import com.fenvabex.raytraceme.MainActivity;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @JavascriptInterface
    public final void post(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        JSONObject cmd;
        try {
            cmd = new JSONObject(json);
        } catch (Throwable th) {
            return;
        }
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new CommandRunner(mainActivity, cmd, 1));
    }
}
