// Stand-in for the store's billing client API: answers of the asynchronous queries.
package storeapi;

import java.util.List;

import util.Holder;

public interface ResponseListener {
    void notifyResult(StoreResult result, String token);

    void notifyResponse(StoreResult result, Holder productDetails);

    void notifyList(StoreResult result, List<?> purchases);
}
