// Stand-in for the event transport library: an upload put off to the next attempt.
package scheduling;

import guard.GuardedAction;
import transport.TransportContext;

public final class DeferredUpload implements GuardedAction {
    public final Uploader uploader;
    public final TransportContext context;
    public final int attempt;

    public DeferredUpload(Uploader uploader, TransportContext context, int attempt) {
        this.uploader = uploader;
        this.context = context;
        this.attempt = attempt;
    }

    @Override
    public Object call() {
        uploader.scheduler.schedule(context, attempt + 1, false);
        return null;
    }
}
