// Stand-in for the store's billing client API (a billing service is not rebuilt here).
package storeapi;

import android.app.Activity;

public abstract class StoreClient {
    public abstract boolean isReady();

    public abstract void startConnection(ConnectionListener listener);

    public abstract void queryProductDetailsAsync(ProductQuery query, ResponseListener listener);

    public abstract void queryPurchasesAsync(StringParams productType, ResponseListener listener);

    public abstract void consumeAsync(StringParams token, ResponseListener listener);

    public abstract StoreResult launchBillingFlow(Activity activity, FlowParams params);
}
