package app.billing;

import app.types.Marker;

/**
 * Runs every queued billing action. It is used as the step after product details load.
 */
public final class FlushPendingAction implements functions.Action {
    @Override
    public final Object execute() {
        BillingState.flushPending();
        return Marker.UNIT;
    }
}
