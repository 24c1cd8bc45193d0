package app.billing;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.types.Marker;

import kotlin.jvm.functions.Function1;

/**
 * Two behaviours chosen by kind. Kind 0 takes a JSONObject and ignores it. Any other kind takes a
 * JSONArray and passes each element to BillingState.purchaseConsumer.
 */
public final class JsonResultConsumer implements Function1, storeapi.PurchasesListener {
    public final int kind;

    public JsonResultConsumer(int i2) {
        this.kind = i2;
    }

    /**
     * Posts a kind-2 DispatchTask to the main looper, so the products are handled on the main
     * thread, not on the caller's thread.
     */
    public static void postProducts(storeapi.StoreResult result, List list) {
        BillingState.mainHandler.post(new DispatchTask(2, result, list));
    }

    @Override
    public void onPurchasesUpdated(storeapi.StoreResult result, List purchases) {
        postProducts(result, purchases);
    }

    @Override
    public Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    JSONObject jSONObject = (JSONObject) obj;
                    return Marker.UNIT;
                default:
                    JSONArray jSONArray = (JSONArray) obj;
                    int length = jSONArray.length();
                    // Elements are delivered in array order. A non-object element makes
                    // getJSONObject throw, and the elements before it have already been delivered.
                    for (int i2 = 0; i2 < length; i2++) {
                        Function1 b2 = BillingState.purchaseConsumer;
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                        b2.invoke(jSONObject2);
                    }
                    return Marker.UNIT;
            }
        } catch (JSONException e) {
            // The checked JSONException escapes unwrapped, because invoke cannot declare it.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
