// Stand-in for the store's billing client API: one product of a purchase flow.
package storeapi;

import builders.ParamsBuilder;

public final class ProductParams {
    public final ProductInfo productInfo;
    public final String offerToken;

    public ProductParams(ParamsBuilder builder) {
        this.productInfo = builder.productInfo;
        this.offerToken = builder.offerToken;
    }
}
