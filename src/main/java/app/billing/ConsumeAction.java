/*
 * Queued action that consumes a purchase by its token. It answers false at once when the purchase
 * JSON has no token or no client exists. Otherwise it calls consumeAsync, and WorkerTask kind 3
 * receives the reply along with the same callback.
 */
package app.billing;

import org.json.JSONObject;

import app.types.Marker;

import kotlin.jvm.functions.Function0;

public final class ConsumeAction implements Function0 {
    public final JSONObject purchase;
    public final ResultCallback callback;

    public ConsumeAction(JSONObject purchase, ResultCallback callback) {
        this.purchase = purchase;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        String token = this.purchase.optString("token");
        storeapi.StoreClient billingClient = BillingState.billingClient;
        int length = token.length();
        ResultCallback cb = this.callback;
        if (length == 0 || billingClient == null) {
            cb.invoke(Boolean.FALSE);
        } else {
            storeapi.StringParams s = new storeapi.StringParams();
            s.value = token;
            billingClient.consumeAsync(s, new WorkerTask(3, cb));
        }
        return Marker.UNIT;
    }
}
