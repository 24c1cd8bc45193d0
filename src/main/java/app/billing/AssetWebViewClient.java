/*
 * Serves the bundled web UI to a WebView and sends every other navigation to other apps.
 * shouldInterceptRequest rewrites the asset index page so it also loads a host stylesheet and
 * script. It answers other https requests from the route list in handler.c by opening app assets.
 * onPageFinished marks the activity's page as ready and only then hands any waiting shared URI to
 * the activity's executor, so shared content arrives after the page has loaded. A crashed renderer
 * makes the activity recreate itself.
 */
package app.billing;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvabex.raytraceme.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class AssetWebViewClient extends WebViewClient {
    public final MainActivity activity;
    public final webassets.AssetLoader handler;

    public AssetWebViewClient(MainActivity activity, webassets.AssetLoader handler) {
        super();
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        MainActivity activity = this.activity;
        // The shared URI is cleared before it is dispatched, so a later page load does not deliver
        // the same share again.
        activity.pageReady = true;
        Uri uri = activity.pendingShareUri;
        if (uri != null) {
            activity.pendingShareUri = null;
            activity.executor.execute(new DispatchTask(0, activity, uri));
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(detail, "detail");
        this.activity.recreate();
        // Returning true tells the WebView the renderer loss was handled, so the app process is
        // not killed. recreate() then rebuilds the activity.
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest req) {
        try {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(req, "req");

            Uri url = req.getUrl();

            // Only this exact path on the asset host gets rewritten. Every other request,
            // including other files under /assets/web/, falls through to the route list below.
            if (Intrinsics.areEqual(url.getHost(), "appassets.androidplatform.net")
                  && Intrinsics.areEqual(url.getPath(), "/assets/web/index.html")) {
                InputStream open = this.activity.getAssets().open("web/index.html");
                Intrinsics.checkNotNullExpressionValue(open, "open(...)");
                InputStreamReader inputStreamReader = new InputStreamReader(open, Charsets.UTF_8);
                BufferedReader reader = new BufferedReader(inputStreamReader, 8192);
                String string;
                try {
                    StringWriter stringWriter = new StringWriter();
                    char[] cArr = new char[8192];
                    // Reads the whole page into memory in 8192-char chunks. On a failure, the
                    // reader is closed with the original error attached, and that error
                    // propagates.
                    for (int read = reader.read(cArr); read >= 0; read = reader.read(cArr)) {
                        stringWriter.write(cArr, 0, read);
                    }
                    string = stringWriter.toString();
                    Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                } catch (Throwable th) {
                    try {
                        throw th;
                    } catch (Throwable th3) {
                        CloseableKt.closeFinally(reader, th);
                        throw th3;
                    }
                }
                reader.close();

                // Inject the host stylesheet and script right after <head>
                String str = string;
                // The match is case-sensitive and only the first <head> is replaced; a page
                // without one is served unchanged. For <head> at index 20, end is 26, and the
                // output is chars 0–19, then the new tag block, then the chars from 26 on.
                int indexOf = StringsKt.indexOf(str, "<head>", 0, false);
                if (indexOf >= 0) {
                    int end = indexOf + 6;
                    if (end < indexOf) {
                        throw new IndexOutOfBoundsException("End index (" + end + ") is less than start index (" + indexOf + ").");
                    }
                    str = new StringBuilder().append(str, 0, indexOf)
                            .append((CharSequence) "<head><link rel=\"stylesheet\" href=\"../host/android.css?v=1.0.12\"><script src=\"../host/android.js?v=1.0.12\"></script>")
                            .append(str, end, str.length()).toString();
                }
                byte[] bytes = str.getBytes(Charsets.UTF_8);

                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                ByteArrayInputStream body = new ByteArrayInputStream(bytes);
                WebResourceResponse response = new WebResourceResponse(
                        "text/html",
                        "utf-8",
                        body
                );
                // no-store keeps the WebView from reusing a cached copy in place of a fresh
                // rewrite.
                Map map = Collections.singletonMap("Cache-Control", "no-store");
                Intrinsics.checkNotNullExpressionValue(map, "singletonMap(...)");
                response.setResponseHeaders(map);
                return response;
            }

            // Matchers are tried in list order, and the first one that yields a handler answers
            // the request. If none does, returning null lets the WebView load the URL itself.
            Iterator iterator = ((ArrayList) this.handler.c).iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                matchers.RouteMatcher matcher = (matchers.RouteMatcher) next;
                String str2 = matcher.b;

                webassets.AssetLoader pathHandler = null;
                // Taken together, these tests pass only https URLs whose authority equals
                // matcher.a and whose path starts with matcher.b.
                if (!url.getScheme().equals("http")
                      && (url.getScheme().equals("http")
                        || url.getScheme().equals("https"))
                      && url.getAuthority().equals(matcher.a)
                      && url.getPath().startsWith(str2)) {
                    pathHandler = matcher.c;
                }
                if (pathHandler != null) {
                    // With prefix "/assets" and path "/assets/img/a.png", this gives "/img/a.png".
                    // The single leading slash is then dropped, giving "img/a.png", unless the
                    // remainder is just "/".
                    String path = url.getPath().replaceFirst(str2, "");
                    try {
                        webassets.AssetLoader assetHelper = (webassets.AssetLoader) pathHandler.c;
                        String asset = path;

                        if (asset.length() > 1 && asset.charAt(0) == '/')
                            asset = asset.substring(1);

                        InputStream stream = ((MainActivity) assetHelper.c).getAssets().open(asset, AssetManager.ACCESS_STREAMING);

                        // .svgz assets are inflated from gzip before they are returned. The MIME
                        // type comes from the path as it was before the slash was dropped.
                        if (asset.endsWith(".svgz"))
                            stream = new GZIPInputStream(stream);

                        return new WebResourceResponse(webassets.AssetLoader.b(path), null, stream);
                    } catch (IOException e) {
                        Log.e("WebViewAssetLoader", "Error opening asset path: " + path, e);
                        // A non-null response with no data still counts as handled, so the WebView
                        // does not fall back to loading the URL itself.
                        return new WebResourceResponse((String) null, (String) null, (InputStream) null);
                    }
                }
            }
            return null;
        } catch (Throwable th) {
            // Checked exceptions, such as a failure to open index.html, leave through rethrow
            // unchecked, because this override cannot declare them.
            throw rethrow(th);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(req, "req");
        Uri uri = req.getUrl();
        // Links on the asset host stay inside the WebView. Any other URL is offered to other apps,
        // and returning true stops the WebView navigating even when no app can open it.
        if (Intrinsics.areEqual(uri.getHost(), "appassets.androidplatform.net"))
            return false;

        try {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (Throwable th) {
        }
        return true;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
