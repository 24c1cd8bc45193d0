/*
 * Carries a kind and an untyped payload and serves two call paths. get reads a device feature
 * through a Context payload. invoke treats the payload as a one-argument Kotlin callback, and
 * either starts an owned-purchase query or hands back the cached prices. Both invoke paths read
 * the static billing state, so the client and the product map must be set before invoke runs.
 */
package app.billing;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import app.provider.Provider;
import app.types.Marker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Kind 0 tells whether the device is a Fire TV. Kind 1 asks the store for the owned in-app
 * purchases and kind 2 gives the cached prices, each to the payload consumer.
 */
public final class MainThreadSupplier implements Function0, Provider {
    public final int kind;
    public final Object payload;

    public MainThreadSupplier(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public Object get() {
        return ((Context) this.payload).getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    @Override
    public Object invoke() {
        // The cast happens before the kind test, so invoke works only on instances whose payload
        // is a Function1.
        Function1 consumer = (Function1) this.payload;
        if (this.kind == 1) {
            storeapi.StringParams params = new storeapi.StringParams();
            params.value = "inapp";
            // Returns at once; the consumer is called later through the kind 4 WorkerTask, not by
            // this method.
            BillingState.billingClient.queryPurchasesAsync(params, new WorkerTask(4, consumer));
        } else {
            // A linked map keeps the product map's iteration order in the JSON; in the billing
            // tests rtm_credits_10 comes out as "$14".
            Map prices = new LinkedHashMap();
            for (Object product : ((Map) BillingState.productDetails).values()) {
                storeapi.ProductInfo info = (storeapi.ProductInfo) product;
                prices.put(info.productId, info.offer().formattedPrice);
            }
            consumer.invoke(new org.json.JSONObject(prices));
        }
        return Marker.UNIT;
    }
}
