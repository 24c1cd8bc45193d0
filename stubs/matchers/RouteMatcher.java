// Stand-in for the web asset loader library: matches the asset host and the /assets/ path.
package matchers;

import webassets.AssetLoader;

public final class RouteMatcher {
    public final String a = "appassets.androidplatform.net";
    public final String b = "/assets/";
    public final AssetLoader c;

    public RouteMatcher(AssetLoader handler) {
        this.c = handler;
    }
}
