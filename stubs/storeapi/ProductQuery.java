// Stand-in for the store's billing client API: a product details query.
package storeapi;

import java.util.List;

public final class ProductQuery {
    public List products;
}
