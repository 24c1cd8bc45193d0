package app.billing;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.types.Marker;

import kotlin.jvm.functions.Function1;

/**
 * Two behaviours chosen by kind. Kind 0 takes a JSONObject and ignores it. Any other kind takes a
 * JSONArray and passes each element to BillingState.purchaseConsumer.
 */
public final class JsonResultConsumer implements Function1, storeapi.PurchasesListener {
    public final int kind;

    public JsonResultConsumer(int kind) {
        this.kind = kind;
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
                    return Marker.UNIT;
                default:
                    JSONArray purchases = (JSONArray) obj;
                    int length = purchases.length();
                    // Elements are delivered in array order. A non-object element makes
                    // getJSONObject throw, and the elements before it have already been delivered.
                    for (int i = 0; i < length; i++) {
                        BillingState.purchaseConsumer.invoke(purchases.getJSONObject(i));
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
