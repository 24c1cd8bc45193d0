/*
 * Answers the page's file input by launching an image picker and storing the WebView's callback on
 * the activity under request code 41. Accept types containing x-rtm-drive or x-rtm-onedrive target
 * a fixed picker package. Otherwise the picker depends on whether PNG is requested and on the SDK
 * level. The WebView's own chooser intent is the last fallback.
 */
package app.billing;

import android.content.Intent;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenvabex.raytraceme.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FileChooserClient extends WebChromeClient {
    public final MainActivity activity;

    public FileChooserClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback cb, FileChooserParams params) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(cb, "cb");
        Intrinsics.checkNotNullParameter(params, "params");

        MainActivity activity = this.activity;

        ValueCallback callback = activity.filePathCallback;
        // A callback left from an earlier chooser gets null first, which cancels that request so
        // the page is not left waiting.
        if (callback != null)
            callback.onReceiveValue(null);

        activity.filePathCallback = cb;

        // Accept types may ask for a specific cloud picker app
        String pkg = null;
        String[] types = params.getAcceptTypes();
        Intrinsics.checkNotNullExpressionValue(types, "getAcceptTypes(...)");
        for (int i = 0; i < types.length; i++) {
            String t = types[i];
            Intrinsics.checkNotNull(t);
            if (StringsKt.contains(t, "x-rtm-drive", false)) {
                pkg = "com.google.android.apps.docs";
                break;
            }
        }

        // x-rtm-drive is checked first, so it wins when both markers are present.
        if (pkg == null) {
            types = params.getAcceptTypes();
            Intrinsics.checkNotNullExpressionValue(types, "getAcceptTypes(...)");
            for (int i = 0; i < types.length; i++) {
                String t = types[i];
                Intrinsics.checkNotNull(t);
                if (StringsKt.contains(t, "x-rtm-onedrive", false)) {
                    pkg = "com.microsoft.skydrive";
                    break;
                }
            }
        }

        // If the targeted app cannot be started, pkg stays set. The next block is then skipped and
        // the OPEN_DOCUMENT picker is used.
        if (pkg != null) {
            try {
                Intent pick = new Intent("android.intent.action.GET_CONTENT")
                    .setType("image/*")
                    .addCategory("android.intent.category.OPENABLE")
                    .setPackage(pkg);
                activity.startActivityForResult(pick, 41);
                return true;
            } catch (Throwable th) {
            }
        }

        Intent intent = null;
        if (pkg == null) {
            String[] acceptTypes = params.getAcceptTypes();
            Intrinsics.checkNotNullExpressionValue(acceptTypes, "getAcceptTypes(...)");

            boolean hasPng = false;
            for (int i = 0; i < acceptTypes.length; i++) {
                String t = acceptTypes[i];
                Intrinsics.checkNotNull(t);
                if (StringsKt.contains(t, "image/png", false)) {
                    hasPng = true;
                    break;
                }
            }
            // Without image/png among the accept types, SDK 33 and above use the system photo
            // picker and older versions use GET_CONTENT. With it, OPEN_DOCUMENT is used, limited
            // to PNG, JPEG and WebP.
            if (!hasPng) {
                intent = Build.VERSION.SDK_INT >= 33
                    ? new Intent("android.provider.action.PICK_IMAGES").setType("image/*")
                    : new Intent("android.intent.action.GET_CONTENT").setType("image/*").addCategory("android.intent.category.OPENABLE");
            }
        }
        if (intent == null) {
            intent = new Intent("android.intent.action.OPEN_DOCUMENT")
                .setType("image/*")
                .addCategory("android.intent.category.OPENABLE")
                .putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/png", "image/jpeg", "image/webp"});
        }

        Intrinsics.checkNotNull(intent);
        try {
            activity.startActivityForResult(intent, 41);
            return true;
        } catch (Throwable th) {
        }

        try {
            activity.startActivityForResult(params.createIntent(), 41);
            return true;
        } catch (Throwable th) {
            // Only when every launch fails is the stored callback dropped and false returned,
            // telling the WebView that no chooser is showing.
            activity.filePathCallback = null;
        }
        return false;
    }
}
