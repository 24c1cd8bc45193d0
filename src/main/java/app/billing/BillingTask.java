/*
 * Runnable that handles one of two posted jobs, chosen by kind. Kind 0 handles a store connection
 * result. It clears BillingState.connecting, then either flushes the pending queue directly or
 * first queries product details when productDetails does not yet cover every product id. Any other
 * kind hands its PendingRescheduler envelope to that envelope's EventStore through runGuarded.
 */
package app.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class BillingTask implements Runnable {
    public final int kind;
    public final Object payload;

    public BillingTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                storeapi.StoreResult billingResult = (storeapi.StoreResult) this.payload;
                // Cleared first, whether the attempt succeeded or failed, so a later runWhenReady
                // can start a new connection.
                BillingState.connecting = false;
                // Code 0 is success; any other code still flushes the queue, so waiting actions
                // are not left queued.
                if (billingResult.responseCode == 0) {
                    FlushPendingAction task = new FlushPendingAction();
                    storeapi.StoreClient billingClient = BillingState.billingClient;
                    if (billingClient == null) {
                        task.invoke();
                    } else if (((Map) BillingState.productDetails).size() == BillingState.productIds.size()) {
                        task.invoke();
                    } else {
                        storeapi.ProductQuery productQuery = new storeapi.ProductQuery();
                        List<String> list = BillingState.productIds;
                        ArrayList arrayList = new ArrayList(list.size());
                        for (String str : list) {
                            storeapi.StringParams s = new storeapi.StringParams();
                            s.value = str;
                            if (str != null) {
                                arrayList.add(new storeapi.QueryProduct(s));
                            } else {
                                throw new IllegalArgumentException("Product id must be provided.");
                            }
                        }
                        if (arrayList.isEmpty()) {
                            throw new IllegalArgumentException("Product list cannot be empty.");
                        }
                        HashSet set = new HashSet();
                        int size = arrayList.size();
                        for (int i = 0; i < size; i++) {
                            // Every product is added as "inapp", so the set holds at most one
                            // entry and the same-type check below passes for this list.
                            set.add("inapp");
                        }
                        if (set.size() > 1) {
                            throw new IllegalArgumentException("All products should be of the same product type.");
                        }
                        if ((productQuery.products = com.google.android.gms.internal.play_billing.s_2.j(arrayList)) == null) {
                            throw new IllegalArgumentException("Product list must be set to a non empty list.");
                        }
                        storeapi.ProductQuery request = new storeapi.ProductQuery();
                        request.products = productQuery.products;
                        // WorkerTask kind 1 receives the query reply and is given the flush task.
                        billingClient.queryProductDetailsAsync(request, new WorkerTask(1, task));
                    }
                } else {
                    BillingState.flushPending();
                }
                return;
            default:
                // Any kind other than 0 treats the payload as a PendingRescheduler.
                scheduling.PendingRescheduler envelope = (scheduling.PendingRescheduler) this.payload;
                ((store.EventStore) envelope.queue).runGuarded(new WorkerTask(8, envelope));
                return;
        }
    }
}
