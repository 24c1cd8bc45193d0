package app.billing;

import org.json.JSONObject;

import app.types.Marker;

import kotlin.jvm.functions.Function0;

public final class ConsumeAction implements Function0 {
    public final JSONObject tokenJson;
    public final ResultCallback callback;

    public ConsumeAction(JSONObject jSONObject, ResultCallback resultCallback) {
        this.tokenJson = jSONObject;
        this.callback = resultCallback;
    }

    @Override
    public final Object invoke() {
        String optString = this.tokenJson.optString("token");
        storeapi.StoreClient billingClient = BillingState.billingClient;
        int length = optString.length();
        ResultCallback cb = this.callback;
        // A missing or empty "token", or no client, completes with false without contacting the
        // store. Otherwise the outcome goes to a kind-3 WorkerTask holding the callback.
        if (length == 0 || billingClient == null) {
            cb.invoke(Boolean.FALSE);
        } else {
            storeapi.StringParams s = new storeapi.StringParams();
            s.value = optString;
            billingClient.consumeAsync(s, new WorkerTask(3, cb));
        }
        return Marker.UNIT;
    }
}
