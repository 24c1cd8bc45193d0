// Stand-in for the web asset loader library: a path handler registered for the assets path.
package handlers;

import webassets.AssetLoader;

public final class HandlerEntry {
    public final AssetLoader handler;

    public HandlerEntry(AssetLoader handler) {
        this.handler = handler;
    }
}
