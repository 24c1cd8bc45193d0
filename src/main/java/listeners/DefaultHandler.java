/*
 * Turns the store connection callbacks into tasks posted to the shared main handler, so whatever
 * they change runs on that handler's thread, in posting order.
 */
package listeners;

import app.billing.BillingState;
import app.billing.BillingTask;
import app.billing.FlagResetTask;

/**
 * Hands the store connection's outcome to the main thread.
 */
public final class DefaultHandler implements storeapi.ConnectionListener {
    @Override
    public void onBillingSetupFinished(storeapi.StoreResult result) {
        // The setup result travels with a kind 0 BillingTask.
        BillingState.mainHandler.post(new BillingTask(0, result));
    }

    @Override
    public void onBillingServiceDisconnected() {
        BillingState.mainHandler.post(new FlagResetTask(0));
    }
}
