/*
 * Queued action that starts a purchase flow for one product id. It looks the product up in
 * BillingState.productDetails, builds single-product flow parameters and launches the flow on the
 * given activity. The callback is stored in BillingState.pendingCallback so a later purchase
 * result can reach it. Any callback already waiting is first told the purchase was cancelled, so
 * at most one waits at a time. If the launch returns a non-zero code, the slot is cleared and the
 * caller gets a store error.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.types.Marker;

import kotlin.jvm.functions.Function0;

public final class PurchaseLauncher implements Function0 {
    public final String productId;
    public final ResultCallback callback;
    public final Activity activity;

    public PurchaseLauncher(String productId, ResultCallback callback, Activity activity) {
        this.productId = productId;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        storeapi.ProductInfo product = (storeapi.ProductInfo) ((Map) BillingState.productDetails).get(this.productId);
        storeapi.StoreClient billingClient = BillingState.billingClient;
        ResultCallback cb = this.callback;
        // The product must already be in productDetails and the client must be ready. Otherwise the
        // caller gets store_not_ready and nothing is launched.
        if (product == null || billingClient == null || !billingClient.isReady()) {
            cb.respond(null, "store_not_ready", "Google Play isn't ready yet. Check you're signed in to Google Play and try again.");
        } else {
            // There is only one pendingCallback slot, so the earlier caller gets a cancelled reply
            // before being replaced.
            ResultCallback previous = BillingState.pendingCallback;
            if (previous != null) {
                previous.respond(null, "cancelled", "Purchase cancelled.");
            }
            BillingState.pendingCallback = cb;
            builders.ParamsBuilder builder = new builders.ParamsBuilder(8, false);
            builder.productInfo = product;
            // The offer token is set only when the product has an offer with a non-null token;
            // otherwise the builder keeps its default.
            if (product.offer() != null) {
                String str = product.offer().offerToken;
                if (str != null) {
                    builder.offerToken = str;
                }
            }
            List list = Collections.singletonList(new storeapi.ProductParams(builder));
            ArrayList arrayList = new ArrayList(list);
            boolean isEmpty = arrayList.isEmpty();
            storeapi.ProductInfo pd = product;
            // The list holds exactly the one entry built above, so these checks pass for any
            // product found in the map.
            if (isEmpty) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            int size = arrayList.size();
            for (int i4 = 0; i4 < size; i4++) {
                if (((storeapi.ProductParams) arrayList.get(i4)) == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
            }
            storeapi.FlowParams flowParams = new storeapi.FlowParams();
            boolean z = !isEmpty;
            if (z) {
                pd = ((storeapi.ProductParams) arrayList.get(0)).productInfo;
            }
            // hasPackageName is true only when the product's JSON carries a non-empty packageName.
            if (z && !pd.json.optString("packageName").isEmpty()) {
                z = true;
            } else {
                z = false;
            }
            flowParams.hasPackageName = z;
            // Every argument here is null, and TextUtils.isEmpty(null) is true, so z is false and
            // the check below does not throw.
            z = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
            if (z && !TextUtils.isEmpty(null)) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            flowParams.handler = new listeners.DefaultHandler();
            flowParams.extras = new ArrayList();
            flowParams.productParamsList = com.google.android.gms.internal.play_billing.s_2.j(arrayList);
            storeapi.StoreResult result = billingClient.launchBillingFlow(this.activity, flowParams);
            // A non-zero code means no flow started, so pendingCallback is cleared and the caller
            // gets a store error instead of waiting.
            if (result.responseCode != 0) {
                BillingState.pendingCallback = null;
                cb.respond(null, "store", "Google Play couldn't start the purchase.");
            }
        }
        return Marker.UNIT;
    }
}
