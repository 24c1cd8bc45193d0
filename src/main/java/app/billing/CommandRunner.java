/*
 * Runs one unit of work for the activity, chosen by kind. Kind 0 pushes the JSON payload into the
 * page in the WebView. Any other kind treats the payload as a request from the page: it dispatches
 * on the "cmd" string and answers through activity.sendResult with the request's "rid". Billing
 * commands are queued with BillingState.runWhenReady, and their answers go through a
 * ResultCallback that carries the same rid. An unknown command gets a "no_host" error, and any
 * failure inside a handler gets a generic "host" error.
 */
package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.fenvabex.raytraceme.MainActivity;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class CommandRunner implements Runnable {
    public final MainActivity activity;
    /**
     * Zero means push the payload to the page; every other value means dispatch a command from the
     * page.
     */
    public final int kind;
    public final JSONObject payload;

    public CommandRunner(MainActivity activity, JSONObject payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    if (this.activity.webView != null) {
                        // JSONObject.quote turns the payload's JSON text into a JavaScript string
                        // literal, so the page receives a string such as "{\"a\":1}" and not an
                        // object. The leading window.__rtmHost&& guard makes the call do nothing
                        // when the page has not defined the function.
                        String script = "window.__rtmHost&&__rtmHost(" + JSONObject.quote(this.payload.toString()) + ")";
                        try {
                            // The field is read again here, so this inner null check covers the
                            // view being cleared after the outer check. Errors from evaluating the
                            // script are ignored.
                            WebView webView = this.activity.webView;
                            if (webView != null) {
                                webView.evaluateJavascript(script, null);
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
                    // A missing or non-numeric rid becomes 0. Every reply in this branch echoes it
                    // so the page can match the answer to its request.
                    int rid = this.payload.optInt("rid", 0);
                    try {
                        // optString returns an empty string for a missing key, so a request
                        // without "cmd" falls through to the "no_host" reply below.
                        String cmd = this.payload.optString("cmd");
                        if (cmd != null) {
                            switch (cmd) {
                                case "info": {
                                    // The "platform" and "tv" entries both come from the same
                                    // isFireTv flag: "firetv" with true, or "android" with false.
                                    JSONObject info = new JSONObject().put("platform", ((Boolean) this.activity.isFireTv.getValue()).booleanValue() ? "firetv" : "android").put("store", "play").put("version", "1.0.12").put("tv", ((Boolean) this.activity.isFireTv.getValue()).booleanValue());
                                    Intrinsics.checkNotNullExpressionValue(info, "put(...)");
                                    this.activity.sendResult(rid, true, info);
                                    return;
                                }
                                case "open": {
                                    Uri uri = Uri.parse(this.payload.optString("url"));
                                    // Only https links to the one fixed host are opened. A
                                    // relative or empty URL has a null scheme, fails areEqual and
                                    // gets "bad_url".
                                    if (Intrinsics.areEqual(uri.getScheme(), "https") && Intrinsics.areEqual(uri.getHost(), "studio.example")) {
                                        // If no app can handle the intent, startActivity throws,
                                        // and the catch below answers with the "host" error.
                                        this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                                        this.activity.sendResult(rid, true, new JSONObject());
                                        return;
                                    }
                                    JSONObject error = new JSONObject().put("code", "bad_url").put("message", "That link can't be opened.");
                                    Intrinsics.checkNotNullExpressionValue(error, "put(...)");
                                    this.activity.sendResult(rid, false, error);
                                    return;
                                }
                                case "exit":
                                    this.activity.sendResult(rid, true, new JSONObject());
                                    // The success reply goes out first. moveTaskToBack(true) then
                                    // sends the whole task to the background without finishing the
                                    // activity.
                                    this.activity.moveTaskToBack(true);
                                    return;
                                case "save":
                                    // No reply is sent here; answering for this rid is left to
                                    // download.
                                    this.activity.download(this.payload, rid);
                                    return;
                                case "finish": {
                                    JSONObject purchase = this.payload.optJSONObject("purchase");
                                    if (purchase == null) {
                                        // A missing or non-object "purchase" becomes an empty
                                        // object, so ConsumeAction never receives null.
                                        purchase = new JSONObject();
                                    }
                                    // The third argument to ResultCallback differs by command: 2
                                    // for finish, 3 for pending, 0 for prices and 1 for buy.
                                    BillingState.runWhenReady(new ConsumeAction(purchase, new ResultCallback(this.activity, rid, 2)));
                                    return;
                                }
                                case "pending": {
                                    BillingState.runWhenReady(new MainThreadSupplier(1, new ResultCallback(this.activity, rid, 3)));
                                    return;
                                }
                                case "prices": {
                                    BillingState.runWhenReady(new MainThreadSupplier(2, new ResultCallback(this.activity, rid, 0)));
                                    return;
                                }
                                case "buy": {
                                    String productId = this.payload.optString("productId");
                                    Intrinsics.checkNotNullExpressionValue(productId, "optString(...)");
                                    ResultCallback callback = new ResultCallback(this.activity, rid, 1);
                                    // The product id is checked against BillingState.productIds
                                    // before any billing work is queued. An unknown id is answered
                                    // at once with a null result and "bad_product".
                                    if (!BillingState.productIds.contains(productId)) {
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
                        // Reached for any cmd string that matches none of the cases above.
                        JSONObject error = new JSONObject().put("code", "no_host").put("message", "That isn't available on this device.");
                        Intrinsics.checkNotNullExpressionValue(error, "put(...)");
                        this.activity.sendResult(rid, false, error);
                    } catch (Throwable th) {
                        // Any Throwable from a handler, including a failed startActivity, becomes
                        // this generic error and keeps the original rid.
                        JSONObject error = new JSONObject().put("code", "host").put("message", "Something went wrong. Try again.");
                        Intrinsics.checkNotNullExpressionValue(error, "put(...)");
                        this.activity.sendResult(rid, false, error);
                    }
                    break;
            }
        } catch (Throwable thrown) {
            // This mainly catches failures while building the error objects themselves, such as a
            // checked JSONException from put. It is rethrown unchanged, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is erased at runtime, so the throwable is thrown as it is and never
        // actually reaches a return.
        throw (E) thrown;
    }
}
