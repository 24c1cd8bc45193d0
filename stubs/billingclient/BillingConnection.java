// Stand-in for the store's billing client (a billing service is not rebuilt here). It answers
// unpaid: the connection succeeds, no product is for sale, nothing is owned, a purchase flow is
// refused (3, billing unavailable) and consuming a token it doesn't own answers 8 (not owned).
// Only a test's own call of offer, own, nextFlow, nextSetup, update or disconnect may change
// that. Answers come on the main looper.
package billingclient;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import purchases.PendingPurchasesConfig;
import storeapi.ConnectionListener;
import storeapi.FlowParams;
import storeapi.ProductInfo;
import storeapi.ProductQuery;
import storeapi.PurchasesListener;
import storeapi.QueryProduct;
import storeapi.ResponseListener;
import storeapi.StoreClient;
import storeapi.StoreResult;
import storeapi.StringParams;
import util.Holder;

public class BillingConnection extends StoreClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesListener purchasesListener;
    private final List<ProductInfo> products = new ArrayList<>();
    private final List<Purchase> owned = new ArrayList<>();
    private ConnectionListener connectionListener;
    private boolean ready;
    private int setupCode;
    private StoreResult flowResult;
    private List<Purchase> flowPurchases;

    public BillingConnection(PendingPurchasesConfig config, Context context, PurchasesListener listener, ClientBuilder builder) {
        // Keeps only the listener; the library's client uses the context to bind to the store's
        // billing service.
        this.purchasesListener = listener;
    }

    public BillingConnection(PendingPurchasesConfig config, Context context, ClientBuilder builder) {
        this(config, context, null, builder);
    }

    /** Test control: puts a product on sale. */
    public void offer(ProductInfo product) {
        products.add(product);
    }

    /** Test control: the account owns this purchase. */
    public void own(Purchase purchase) {
        owned.add(purchase);
    }

    /** Test control: the next purchase flow opens and then ends with this code and purchases. */
    public void nextFlow(int responseCode, List<Purchase> purchases) {
        flowResult = new StoreResult(responseCode);
        flowPurchases = purchases;
    }

    /** Test control: the next connection ends with this code. */
    public void nextSetup(int responseCode) {
        setupCode = responseCode;
    }

    /** Test control: the store tells of purchases, as it does when a flow ends. */
    public void update(StoreResult result, List<Purchase> purchases) {
        main.post(() -> purchasesListener.onPurchasesUpdated(result, purchases));
    }

    /** Test control: the service drops the connection. */
    public void disconnect() {
        ready = false;
        main.post(connectionListener::onBillingServiceDisconnected);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(ConnectionListener listener) {
        // Sets up again even when ready, where the library answers OK at once for a client already
        // connected.
        connectionListener = listener;
        StoreResult result = new StoreResult(setupCode);
        setupCode = 0;
        main.post(() -> {
            ready = result.responseCode == 0;
            listener.onBillingSetupFinished(result);
        });
    }

    @Override
    public void queryProductDetailsAsync(ProductQuery query, ResponseListener listener) {
        // Answers 0 whether or not ready; the library answers -1 (service disconnected) while not
        // connected.
        List<String> ids = new ArrayList<>();
        for (Object product : query.products) {
            ids.add(((QueryProduct) product).productId.value);
        }
        List<ProductInfo> found = new ArrayList<>();
        for (ProductInfo product : products) {
            if (ids.contains(product.productId)) {
                found.add(product);
            }
        }
        main.post(() -> listener.notifyResponse(new StoreResult(0), new Holder(found)));
    }

    @Override
    public void queryPurchasesAsync(StringParams productType, ResponseListener listener) {
        // Query and consume skip the ready check as well, unlike the library.
        List<Purchase> copy = new ArrayList<>(owned);
        main.post(() -> listener.notifyList(new StoreResult(0), copy));
    }

    @Override
    public void consumeAsync(StringParams token, ResponseListener listener) {
        Purchase consumed = null;
        for (Purchase purchase : owned) {
            if (purchase.json.optString("purchaseToken").equals(token.value)) {
                consumed = purchase;
            }
        }
        StoreResult result = new StoreResult(owned.remove(consumed) ? 0 : 8);
        main.post(() -> listener.notifyResult(result, token.value));
    }

    @Override
    public StoreResult launchBillingFlow(Activity activity, FlowParams params) {
        // Ignores the activity and params and checks no readiness; the library answers -1 when not
        // connected.
        StoreResult result = flowResult;
        List<Purchase> purchases = flowPurchases;
        flowResult = null;
        if (result == null) {
            return new StoreResult(3);
        }
        if (result.responseCode == 0) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == 1) {
                    owned.add(purchase);
                }
            }
        }
        update(result, purchases);
        return new StoreResult(0);
    }
}
