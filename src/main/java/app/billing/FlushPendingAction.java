/*
 * Function0 wrapper around BillingState.flushPending, so the flush can be passed where a callback
 * is expected.
 */
package app.billing;

import app.types.Marker;

import kotlin.jvm.functions.Function0;

public final class FlushPendingAction implements Function0 {
    @Override
    public final Object invoke() {
        BillingState.flushPending();
        return Marker.UNIT;
    }
}
