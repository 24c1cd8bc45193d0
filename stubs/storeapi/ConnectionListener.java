// Stand-in for the store's billing client API: told how a connection went.
package storeapi;

public interface ConnectionListener {
    void onBillingSetupFinished(StoreResult result);

    void onBillingServiceDisconnected();
}
