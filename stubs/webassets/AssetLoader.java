// Stand-in for the app's copy of the web asset loader library, used through its fields: built
// from an activity it is the handler of the assets path, whose c is an AssetLoader around the
// activity; built with a kind, c is whatever the caller gives (the route matchers).
package webassets;

import android.app.Activity;

import java.net.URLConnection;

public final class AssetLoader {
    public final int kind;
    public final Object c;

    public AssetLoader(Activity activity) {
        this(0, new AssetLoader(1, activity));
    }

    public AssetLoader(int kind, Object c) {
        this.kind = kind;
        this.c = c;
    }

    /** The MIME type that the file name tells, text/plain when it tells none. */
    public static String b(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "text/plain" : type;
    }
}
