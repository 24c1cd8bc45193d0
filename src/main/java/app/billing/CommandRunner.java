package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.fenvabex.raytraceme.MainActivity;

import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one command. Kind 0 pushes payload into the page; any other kind treats payload as a
 * request and answers it through sendResult with the same rid.
 */
public final class CommandRunner implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final JSONObject payload;

    public CommandRunner(MainActivity mainActivity, JSONObject jSONObject, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.payload = jSONObject;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    if (this.activity.webView != null) {
                        // JSONObject.quote makes the JSON text a JS string literal, so the page
                        // receives a string; the guard does nothing when __rtmHost is undefined.
                        String string = "window.__rtmHost&&__rtmHost(" + JSONObject.quote(this.payload.toString()) + ")";
                        try {
                            WebView webView = this.activity.webView;
                            if (webView != null) {
                                // Script errors are ignored and the push is dropped.
                                webView.evaluateJavascript(string, null);
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        } catch (Throwable th) {
                        }
                        return;
                    }
                    return;
                default:
                    // Replies are matched by rid, which is 0 when missing.
                    int iOptInt = this.payload.optInt("rid", 0);
                    try {
                        String cmd = this.payload.optString("cmd");
                        // optString gives an empty string for a missing cmd, which falls through
                        // to the no_host reply.
                        if (cmd != null) {
                            switch (cmd) {
                                case "info": {
                                    JSONObject jSONObjectPut = new JSONObject().put("platform", ((Boolean) this.activity.isFireTv.getValue()).booleanValue() ? "firetv" : "android").put("store", "play").put("version", "1.0.12").put("tv", ((Boolean) this.activity.isFireTv.getValue()).booleanValue());
                                    Intrinsics.checkNotNullExpressionValue(jSONObjectPut, "put(...)");
                                    this.activity.sendResult(iOptInt, true, jSONObjectPut);
                                    return;
                                }
                                case "open": {
                                    Uri uri = Uri.parse(this.payload.optString("url"));
                                    // Only https links to one fixed host are opened; anything
                                    // else, including a missing url, gets bad_url.
                                    if (Intrinsics.areEqual(uri.getScheme(), "https") && Intrinsics.areEqual(uri.getHost(), "studio.example")) {
                                        this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                                        this.activity.sendResult(iOptInt, true, new JSONObject());
                                        return;
                                    }
                                    JSONObject jSONObjectPut2 = new JSONObject().put("code", "bad_url").put("message", "That link can't be opened.");
                                    Intrinsics.checkNotNullExpressionValue(jSONObjectPut2, "put(...)");
                                    this.activity.sendResult(iOptInt, false, jSONObjectPut2);
                                    return;
                                }
                                case "exit":
                                    // Replies before moving the task back, so the page receives
                                    // the success result.
                                    this.activity.sendResult(iOptInt, true, new JSONObject());
                                    this.activity.moveTaskToBack(true);
                                    return;
                                case "save":
                                    this.activity.download(this.payload, iOptInt);
                                    return;
                                case "finish": {
                                    JSONObject jSONObject = this.payload.optJSONObject("purchase");
                                    // A missing purchase is passed on as an empty object rather
                                    // than failing here.
                                    if (jSONObject == null) {
                                        jSONObject = new JSONObject();
                                    }
                                    MainActivity mainActivity = this.activity;
                                    BillingState.runWhenReady(new ConsumeAction(jSONObject, new ResultCallback(mainActivity, iOptInt, 2)));
                                    return;
                                }
                                case "pending": {
                                    MainActivity mainActivity2 = this.activity;
                                    BillingState.runWhenReady(new MainThreadSupplier(1, new ResultCallback(mainActivity2, iOptInt, 3)));
                                    return;
                                }
                                case "prices": {
                                    MainActivity mainActivity3 = this.activity;
                                    BillingState.runWhenReady(new MainThreadSupplier(2, new ResultCallback(mainActivity3, iOptInt, 0)));
                                    return;
                                }
                                case "buy": {
                                    String productId = this.payload.optString("productId");
                                    Intrinsics.checkNotNullExpressionValue(productId, "optString(...)");
                                    MainActivity mainActivity4 = this.activity;
                                    ResultCallback callback = new ResultCallback(mainActivity4, iOptInt, 1);
                                    // Unknown product ids are refused before any billing work
                                    // starts.
                                    if (!((List) BillingState.productIds).contains(productId)) {
                                        callback.respond(null, "bad_product", "That pack isn't available.");
                                        return;
                                    }
                                    BillingState.runWhenReady(new PurchaseLauncher(productId, callback, this.activity));
                                    return;
                                }
                                default:
                                    break;
                            }
                        }
                        // Reached for an unknown or missing cmd.
                        JSONObject jSONObjectPut3 = new JSONObject().put("code", "no_host").put("message", "That isn't available on this device.");
                        Intrinsics.checkNotNullExpressionValue(jSONObjectPut3, "put(...)");
                        this.activity.sendResult(iOptInt, false, jSONObjectPut3);
                    } catch (Throwable th2) {
                        // Any error inside a command gets a generic host error under the same rid.
                        JSONObject jSONObjectPut4 = new JSONObject().put("code", "host").put("message", "Something went wrong. Try again.");
                        Intrinsics.checkNotNullExpressionValue(jSONObjectPut4, "put(...)");
                        this.activity.sendResult(iOptInt, false, jSONObjectPut4);
                    }
                    break;
            }
        } catch (Throwable thrown) {
            // Errors from the error reply itself still escape here, unchecked.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
