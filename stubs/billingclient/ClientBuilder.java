// Stand-in for the store's billing client API: what a client is built from.
package billingclient;

import android.content.Context;

import purchases.PendingPurchasesConfig;
import storeapi.PurchasesListener;

public final class ClientBuilder {
    public final Context context;
    public PurchasesListener listener;
    public PendingPurchasesConfig pendingPurchases;

    public ClientBuilder(Context context) {
        this.context = context;
    }

    public boolean useSecondaryClient() {
        return false;
    }
}
