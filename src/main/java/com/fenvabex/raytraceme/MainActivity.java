/*
 * Hosts a full-screen WebView that shows bundled web pages and connects them to native features: a
 * JavaScript bridge, billing, share intents, a file chooser, image downloads and back navigation.
 * onCreate builds everything in a fixed order: crash logger, WebView and settings, bridge and
 * clients, the process-wide billing client, then the start page or restored state. Share URIs that
 * arrive before pageReady is set wait in pendingShareUri; later ones are dispatched on the
 * single-thread executor. download and onRequestPermissionsResult hand a save request across the
 * storage permission prompt through pendingDownload and request code 42. File chooser results come
 * back through filePathCallback and request code 41, and replies to the page go through sendResult
 * on the UI thread.
 */
package com.fenvabex.raytraceme;

import app.billing.AssetWebViewClient;
import app.billing.BackInvokeCallback;
import app.billing.BackgroundTask;
import app.billing.BillingState;
import app.billing.CommandRunner;
import app.billing.CrashLogger;
import app.billing.DispatchTask;
import app.billing.ExitCallback;
import app.billing.FileChooserClient;
import app.billing.JsBridge;
import app.billing.JsonResultConsumer;
import app.billing.MainThreadSupplier;
import app.billing.PlatformCompat;
import app.billing.WindowInsetsListener;
import app.billing.WorkerTask;

import billingclient.BillingConnection;
import billingclient.ClientBuilder;
import billingclient.SecondaryBillingConnection;

import handlers.HandlerEntry;

import matchers.RouteMatcher;

import purchases.PendingPurchasesConfig;

import app.types.PendingSave;
import app.types.SafeLazy;

import webassets.AssetLoader;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends Activity {

    /**
     * Stays null when the WebView constructor threw, and the lifecycle and back handlers test it
     * before use.
     */
    public WebView webView;
    /**
     * A single thread, so share dispatches and download tasks run one at a time in submission
     * order; onDestroy shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Cleared before it is answered in onActivityResult, so each chooser request gets exactly one
     * reply.
     */
    public ValueCallback filePathCallback;
    /**
     * Holds a save request while the storage permission dialog is open; onRequestPermissionsResult
     * consumes it once.
     */
    public PendingSave pendingDownload;
    public Uri pendingShareUri;
    /**
     * Gates both the script-driven back handling in goBack and the immediate dispatch of shared
     * URIs in onNewIntent.
     */
    public boolean pageReady;
    /**
     * Evaluated lazily on first use; its result picks the platform value in the start page URL.
     */
    public final SafeLazy isFireTv = new SafeLazy(new MainThreadSupplier(0, this));

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before replacing it so the new CrashLogger can chain to whatever handled
        // crashes before this app.
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A recreated activity takes the place of the logger that the earlier instance set, so
        // each crash is logged once.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(this, previousHandler instanceof CrashLogger ? ((CrashLogger) previousHandler).defaultHandler : previousHandler));
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.WHITE);
        // Creating the WebView fails when System WebView is missing or broken.
        try {
            webView = new WebView(this);
        } catch (Throwable ignored) {
            TextView textView = new TextView(this);
            textView.setText("RayTraceMe needs Android System WebView.\nUpdate it in the store, then open RayTraceMe again.");
            textView.setTextSize(18.0f);
            textView.setPadding(64, 64, 64, 64);
            textView.setTextColor(-16053489);
            frameLayout.addView(textView);
            setContentView(frameLayout);
            return;
        }
        this.webView.setBackgroundColor(Color.WHITE);
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        frameLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
        // The insets listener is attached to the container rather than the WebView, so the padding
        // decision covers the whole content.
        frameLayout.setOnApplyWindowInsetsListener(new WindowInsetsListener());
        WebView.setWebContentsDebuggingEnabled(false);
        WebView webView2 = this.webView;
        if (webView2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        WebSettings settings = webView2.getSettings();
        // JavaScript and DOM storage are required for the page and its bridge; file and content
        // URL access stay off because pages load from the https appassets host through
        // assetLoader.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        // Text zoom is pinned at 100 percent and zooming is disabled, so the page layout does not
        // change with the user's font scale or pinch gestures.
        settings.setTextZoom(100);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);
        WebView webView3 = this.webView;
        if (webView3 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        webView3.setFocusable(true);
        WebView webView4 = this.webView;
        if (webView4 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        webView4.setFocusableInTouchMode(true);
        WebView webView5 = this.webView;
        if (webView5 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Every page loaded in this WebView sees the bridge as window.RTMNative.
        webView5.addJavascriptInterface(new JsBridge(this), "RTMNative");
        // Each HandlerEntry wraps one handler and becomes one RouteMatcher. Here the list holds a
        // single AssetLoader over this activity, and the matchers are handed to the loader that
        // the WebViewClient uses.
        ArrayList<HandlerEntry> entries = new ArrayList<>();
        entries.add(new HandlerEntry(new AssetLoader(this)));
        ArrayList<RouteMatcher> matchers = new ArrayList<>();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            HandlerEntry entry = entries.get(i);
            matchers.add(new RouteMatcher(entry.handler));
        }
        AssetLoader assetLoader = new AssetLoader(9, matchers);
        WebView webView6 = this.webView;
        if (webView6 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        webView6.setWebViewClient(new AssetWebViewClient(this, assetLoader));
        WebView webView7 = this.webView;
        if (webView7 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        webView7.setWebChromeClient(new FileChooserClient(this));
        // Reassigned on every onCreate, so purchase results reach the newest activity instance
        // even after recreation.
        BillingState.purchaseConsumer = new WorkerTask(0, this);
        // The billing client lives in static BillingState, so it is built once per process and
        // reused by recreated activities.
        if (BillingState.billingClient == null) {
            Context applicationContext = getApplicationContext();
            ClientBuilder builder = new ClientBuilder(applicationContext);
            builder.listener = new JsonResultConsumer(1);
            builder.pendingPurchases = new PendingPurchasesConfig();
            if (applicationContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (builder.listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (builder.pendingPurchases == null) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            // Since listener was just set, the constructors that take a listener are chosen;
            // useSecondaryClient decides between the two connection classes.
            BillingConnection client = builder.listener != null ? builder.useSecondaryClient() ? new SecondaryBillingConnection(builder.pendingPurchases, applicationContext, builder.listener, builder) : new BillingConnection(builder.pendingPurchases, applicationContext, builder.listener, builder) : builder.useSecondaryClient() ? new SecondaryBillingConnection(builder.pendingPurchases, applicationContext, builder) : new BillingConnection(builder.pendingPurchases, applicationContext, builder);
            BillingState.billingClient = client;
            // onResume makes the same call each time the activity comes back to the foreground.
            BillingState.runWhenReady(null);
        }
        Intent intent = getIntent();
        // areEqual tolerates a null intent or action, so a plain launch skips this branch.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.SEND")) {
            Intent intent2 = getIntent();
            Intrinsics.checkNotNullExpressionValue(intent2, "getIntent(...)");
            // The URI is only stored here because the page has not loaded yet and cannot receive
            // it.
            pendingShareUri = getShareUri(intent2);
        }
        // A saved state restores the WebView's history instead of reloading, so the user stays on
        // the same page after recreation.
        if (savedInstanceState != null) {
            WebView webView8 = this.webView;
            if (webView8 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            webView8.restoreState(savedInstanceState);
        } else {
            WebView webView9 = this.webView;
            if (webView9 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // On a Fire TV the URL reads index.html?platform=firetv&ver=1.0.12&store=play;
            // elsewhere platform=android.
            StringBuilder sb = new StringBuilder();
            sb.append("https://appassets.androidplatform.net/assets/web/index.html?platform=");
            sb.append(((Boolean) isFireTv.getValue()).booleanValue() ? "firetv" : "android");
            sb.append("&ver=1.0.12&store=play");
            webView9.loadUrl(sb.toString());
        }
        WebView webView10 = this.webView;
        if (webView10 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Focus goes to the WebView at launch so key input, for example from a remote, reaches the
        // page.
        webView10.requestFocus();
        // From API 33 back gestures go through the OnBackInvokedDispatcher; on older versions
        // onBackPressed forwards to goBack.
        if (Build.VERSION.SDK_INT >= 33) {
            PlatformCompat.registerBackCallback(getOnBackInvokedDispatcher(), new BackInvokeCallback(this));
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // Handles shares sent to an already running activity. A null URI is ignored, so it does
        // not erase an earlier pending one.
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.SEND")) {
            Uri shareUri = getShareUri(intent);
            if (shareUri == null) {
                return;
            }
            // Once the page is ready the share goes straight to the executor; otherwise only the
            // newest URI is kept for later.
            if (pageReady) {
                executor.execute(new DispatchTask(0, this, shareUri));
            } else {
                pendingShareUri = shareUri;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // WebView is touched only when it was created; onResume still refreshes billing in the
        // fallback text-view case.
        if (webView != null) {
            WebView webView = this.webView;
            if (webView == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            webView.onResume();
            WebView webView2 = this.webView;
            if (webView2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // resumeTimers restarts JavaScript timers for every WebView in the process, not just
            // this one.
            webView2.resumeTimers();
        }
        BillingState.runWhenReady(null);
    }

    /**
     * Asks the page first: the script calls window.__rtmBack when it exists and otherwise
     * evaluates to 'exit', and ExitCallback receives that result. Without a ready page the task
     * moves to the background instead of finishing.
     */
    public final void goBack() {
        if (webView != null && pageReady) {
            WebView webView = this.webView;
            if (webView != null) {
                webView.evaluateJavascript("window.__rtmBack?__rtmBack():'exit'", new ExitCallback(this));
                return;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        moveTaskToBack(true);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 41 is the file chooser; other results are ignored.
        if (requestCode != 41) {
            return;
        }
        ValueCallback valueCallback = filePathCallback;
        // The callback is cleared before any early return, so a stale callback can never be
        // answered twice.
        filePathCallback = null;
        Uri uri = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                uri = intent.getData();
            }
            // Some pickers return the file only in ClipData; only its first item is used, so at
            // most one file is delivered.
            if (uri == null && intent != null) {
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    if (!(clipData.getItemCount() > 0)) {
                        clipData = null;
                    }
                    if (clipData != null) {
                        ClipData.Item itemAt = clipData.getItemAt(0);
                        if (itemAt != null) {
                            uri = itemAt.getUri();
                        }
                    }
                }
            }
        }
        if (valueCallback == null) {
            return;
        }
        // A null reply for a cancelled or empty pick still completes the page's file input
        // request.
        if (uri == null) {
            valueCallback.onReceiveValue(null);
        } else {
            valueCallback.onReceiveValue(new Uri[]{uri});
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            Intrinsics.checkNotNullParameter(permissions, "permissions");
            Intrinsics.checkNotNullParameter(grantResults, "results");
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Request code 42 pairs with the storage request made in download.
            if (requestCode != 42) {
                return;
            }
            PendingSave pending = pendingDownload;
            pendingDownload = null;
            if (pending == null) {
                return;
            }
            // The boxed Integer is unboxed to the id that sendResult uses to reach the waiting
            // page call.
            int requestId = pending.responseCode;
            // An empty grantResults array, as from an interrupted dialog, counts as a denial.
            if (!(grantResults.length == 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling download again passes its permission check now that the permission is
                // granted, and continues the save.
                download(pending.json, requestId);
            } else {
                sendResult(requestId, false, new JSONObject().put("code", "denied").put("message", "Allow storage to save pictures, then tap Download again."));
            }
        } catch (Throwable throwable) {
            // Checked JSONExceptions from put escape unchanged, because this override cannot
            // declare them.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void onPause() {
        if (webView != null) {
            WebView webView = this.webView;
            if (webView != null) {
                webView.onPause();
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        WebView webView = this.webView;
        if (webView != null) {
            webView.destroy();
        }
        // shutdown lets already queued tasks finish but rejects new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        goBack();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        WebView webView = this.webView;
        if (webView != null) {
            // Saves the WebView's back-forward history, which onCreate restores instead of loading
            // the start URL.
            webView.saveState(outState);
        }
    }

    public final void download(JSONObject request, int requestId) {
        String fileName;
        // Below API 29, saving needs WRITE_EXTERNAL_STORAGE. Without it the request is parked and
        // this returns; onRequestPermissionsResult resumes or rejects it.
        if (Build.VERSION.SDK_INT < 29) {
            String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                pendingDownload = new PendingSave(request, Integer.valueOf(requestId));
                requestPermissions(new String[]{permission}, 42);
                return;
            }
        }
        String requestedName = request.optString("name", "RayTraceMe.jpg");
        Intrinsics.checkNotNullExpressionValue(requestedName, "optString(...)");
        Pattern pattern = Pattern.compile("");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        String cleanedName = pattern.matcher(requestedName).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(cleanedName, "replaceAll(...)");
        // The loop searches for the first character that is neither whitespace nor a Unicode
        // space. If there is none, including an empty name, the default RayTraceMe.jpg is used;
        // for example, a cleaned name of three spaces falls back to the default.
        int i = 0;
        while (true) {
            if (i >= cleanedName.length()) {
                fileName = "RayTraceMe.jpg";
                break;
            } else if (!Character.isWhitespace(cleanedName.charAt(i)) && !Character.isSpaceChar(cleanedName.charAt(i))) {
                fileName = cleanedName;
                break;
            } else {
                i++;
            }
        }
        // The save itself runs on the executor thread, off the UI thread.
        executor.execute(new BackgroundTask(request.optString(""), this, fileName, requestId));
    }

    public final void sendResult(int requestId, boolean ok, JSONObject payload) throws JSONException {
        // A requestId of 0 means no page call is waiting, so nothing is sent.
        if (requestId == 0) {
            return;
        }
        // JSONObject.put returns the same object, so the caller's payload is modified and then
        // sent.
        JSONObject message = payload.put("", requestId).put("", ok);
        Intrinsics.checkNotNullExpressionValue(message, "put(...)");
        // Posted with runOnUiThread so that executor tasks can report results safely.
        runOnUiThread(new CommandRunner(this, message, 0));
    }

    public static Uri getShareUri(Intent intent) {
        // The first ClipData item is preferred; EXTRA_STREAM is the fallback, and the method
        // returns null when neither holds a URI.
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            if (!(clipData.getItemCount() > 0)) {
                clipData = null;
            }
            if (clipData != null) {
                ClipData.Item itemAt = clipData.getItemAt(0);
                Uri uri = itemAt != null ? itemAt.getUri() : null;
                if (uri != null) {
                    return uri;
                }
            }
        }
        // From API 33 the stream extra is read through the type-checked variant in PlatformCompat.
        if (Build.VERSION.SDK_INT >= 33) {
            return (Uri) PlatformCompat.getStreamExtra(intent);
        }
        return (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable propagates unwrapped; the return type
        // only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
