/*
 * Holds the shared billing state in static fields and gates work on the store connection. Callers
 * pass Function0 actions to runWhenReady, which queues them. If the client is ready, it runs the
 * queue at once; otherwise it starts one connection attempt, and the handling of that result ends
 * by calling flushPending. The other billing classes read and write productDetails, productIds and
 * pendingCallback. purchaseToJson turns a Purchase into the JSON shape that is reported back.
 */
package app.billing;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BillingState {
    public static storeapi.StoreClient billingClient;
    public static Object productDetails;
    public static Function1 purchaseConsumer;
    /**
     * Function0 actions waiting for the client; runWhenReady fills it and flushPending empties it.
     */
    public static final ArrayList pendingActions;
    /**
     * True while a startConnection call is in flight, so repeated runWhenReady calls start only
     * one attempt until the connection result clears it.
     */
    public static boolean connecting;
    public static ResultCallback pendingCallback;
    /**
     * These ids form the product query. productDetails counts as loaded once its size equals this
     * list's size.
     */
    public static final List productIds = Arrays.asList(new String[]{"rtm_credits_1", "rtm_credits_5", "rtm_credits_10", "rtm_credits_25", "rtm_credits_50", "rtm_credits_100"});
    /**
     * Handler on the main looper; store callbacks are posted through it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        // productDetails starts as MapsKt.emptyMap(). Its size decides whether a product query runs
        // after connecting.
        productDetails = MapsKt.emptyMap();
        purchaseConsumer = new JsonResultConsumer(0);
        pendingActions = new ArrayList();
    }

    /**
     * When billingClient is null, nothing is queued and the action is dropped. A null action still
     * triggers a flush or a connection attempt.
     */
    public static void runWhenReady(Function0 action) {
        storeapi.StoreClient client = billingClient;
        if (client != null) {
            if (action != null) {
                pendingActions.add(action);
            }
            if (client.isReady()) {
                flushPending();
            } else if (!connecting) {
                connecting = true;
                client.startConnection(new listeners.DefaultHandler());
            }
        }
    }

    /**
     * Copies the queue before clearing and running it, so an action that calls runWhenReady again
     * adds to the fresh queue instead of altering the list being iterated.
     */
    public static void flushPending() {
        Iterable pending;
        ArrayList queue = pendingActions;
        int size = queue.size();
        if (size == 0) {
            pending = CollectionsKt.emptyList();
        } else if (size != 1) {
            pending = new ArrayList(queue);
        } else {
            pending = Collections.singletonList(queue.get(0));
        }
        queue.clear();
        Iterator iterator = pending.iterator();
        while (iterator.hasNext()) {
            ((Function0) iterator.next()).invoke();
        }
    }

    public static JSONObject purchaseToJson(Purchase purchase) {
        try {
            String orderIdOrEmpty = "";
            JSONObject result = new JSONObject().put("store", "play");
            ArrayList products = purchase.getProducts();
            JSONObject json = purchase.json;
            // An empty product list gives productId "" rather than an error.
            String first = products.isEmpty() ? null : (String) products.get(0);
            result.put("productId", first == null ? "" : first)
                    .put("token", json.optString("token", json.optString("purchaseToken")));
            String orderId = json.optString("orderId");
            // orderId is written as "" when absent or empty, so the key is always present in the
            // result.
            if (!TextUtils.isEmpty(orderId)) {
                orderIdOrEmpty = orderId;
            }
            return result.put("orderId", orderIdOrEmpty);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
