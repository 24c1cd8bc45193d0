// Stand-in for the store's billing client API: a product's details, read from its JSON
// ({"productId", "formattedPrice", "offerToken", "packageName"}).
package storeapi;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductInfo {
    public final JSONObject json;
    public final String productId;
    private final Offer offer;

    public ProductInfo(String json) throws JSONException {
        this.json = new JSONObject(json);
        this.productId = this.json.getString("productId");
        this.offer = new Offer(this.json.optString("offerToken", null), this.json.optString("formattedPrice"));
    }

    public Offer offer() {
        return offer;
    }

    public static final class Offer {
        public final String offerToken;
        public final String formattedPrice;

        Offer(String offerToken, String formattedPrice) {
            this.offerToken = offerToken;
            this.formattedPrice = formattedPrice;
        }
    }
}
