// Stand-in for the store's billing client API: one product of a details query.
package storeapi;

public final class QueryProduct {
    public final StringParams productId;

    public QueryProduct(StringParams productId) {
        this.productId = productId;
    }
}
