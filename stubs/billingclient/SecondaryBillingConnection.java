// Stand-in for the store's billing client API: the second client kind, which acts as the first.
package billingclient;

import android.content.Context;

import purchases.PendingPurchasesConfig;
import storeapi.PurchasesListener;

public class SecondaryBillingConnection extends BillingConnection {
    public SecondaryBillingConnection(PendingPurchasesConfig config, Context context, PurchasesListener listener, ClientBuilder builder) {
        super(config, context, listener, builder);
    }

    public SecondaryBillingConnection(PendingPurchasesConfig config, Context context, ClientBuilder builder) {
        super(config, context, builder);
    }
}
