// Stand-in for the store's billing client API: builds a purchase flow's product parameters.
package builders;

import storeapi.ProductInfo;

public final class ParamsBuilder {
    public final int kind;
    public ProductInfo productInfo;
    public String offerToken;

    public ParamsBuilder(int kind, boolean unused) {
        this.kind = kind;
    }
}
