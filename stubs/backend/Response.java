// Stand-in for the event transport library: how an upload went.
package backend;

import java.net.URL;

public final class Response {
    public final int code;
    public final URL redirect;
    public final long waitMs;

    public Response(int code, URL redirect, long waitMs) {
        this.code = code;
        this.redirect = redirect;
        this.waitMs = waitMs;
    }
}
