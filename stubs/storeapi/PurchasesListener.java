// Stand-in for the store's billing client API: told of purchase updates.
package storeapi;

import java.util.List;

public interface PurchasesListener {
    void onPurchasesUpdated(StoreResult result, List purchases);
}
