// Stand-in for the store's billing client API: a purchase read from its JSON ({"productId" or
// "productIds", "purchaseState" 1 purchased or 2 pending, "purchaseToken", "orderId"}).
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    public final JSONObject json;

    public Purchase(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public ArrayList getProducts() {
        ArrayList products = new ArrayList();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public int getPurchaseState() {
        // Gives the raw purchaseState; the billing library gives pending (2) for a stored 4,
        // purchased (1) otherwise.
        return json.optInt("purchaseState", 1);
    }
}
