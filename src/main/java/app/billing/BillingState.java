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

/**
 * Process-wide billing state shared by this package's tasks and actions. These static fields are
 * unsynchronized.
 */
public final class BillingState {
    public static storeapi.StoreClient billingClient;
    public static Object purchaseCache;
    public static Function1 responseConsumer;
    public static final ArrayList pendingActions;
    public static boolean connecting;
    public static ResultCallback pendingCallback;
    /**
     * These ids form the product query. purchaseCache counts as loaded once its size equals this
     * list's size.
     */
    public static final List productIds = Arrays.asList(new String[]{"rtm_credits_1", "rtm_credits_5", "rtm_credits_10", "rtm_credits_25", "rtm_credits_50", "rtm_credits_100"});
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        // purchaseCache starts as MapsKt.emptyMap(). Its size decides whether a product query runs
        // after connecting.
        purchaseCache = MapsKt.emptyMap();
        responseConsumer = new JsonResultConsumer(0);
        pendingActions = new ArrayList();
    }

    /**
     * Queues the action and runs the queue once the client is ready. A null action only triggers
     * that check. While billingClient is null, nothing is queued or run.
     */
    public static void runWhenReady(Function0 action) {
        storeapi.StoreClient billingClient2 = billingClient;
        if (billingClient2 != null) {
            if (action != null) {
                pendingActions.add(action);
            }
            if (billingClient2.isReady()) {
                flushPending();
            } else if (!connecting) {
                connecting = true;
                billingClient2.startConnection(new listeners.DefaultHandler());
            }
        }
    }

    public static void flushPending() {
        Iterable pending;
        ArrayList g1 = pendingActions;
        // The queue is snapshotted and cleared before running. Actions that call runWhenReady then
        // add to a fresh queue instead of the list being iterated.
        int size = g1.size();
        if (size == 0) {
            pending = CollectionsKt.emptyList();
        } else if (size != 1) {
            pending = new ArrayList(g1);
        } else {
            pending = Collections.singletonList(g1.get(0));
        }
        g1.clear();
        Iterator iterator = pending.iterator();
        while (iterator.hasNext()) {
            ((Function0) iterator.next()).invoke();
        }
    }

    /**
     * Builds {store, productId, token, orderId}. Only the first product id is used. A missing
     * product id or orderId becomes "". token falls back from "token" to "purchaseToken".
     */
    public static JSONObject purchaseToJson(Purchase purchase) {
        try {
            String str = "";
            JSONObject put = new JSONObject().put("store", "play");
            ArrayList a2 = purchase.a();
            JSONObject json = purchase.c;
            String first = a2.isEmpty() ? null : (String) a2.get(0);
            JSONObject productId = put.put("productId", first == null ? str : first)
                    .put("token", json.optString("token", json.optString("purchaseToken")));
            String orderId = json.optString("orderId");
            if (!TextUtils.isEmpty(orderId)) {
                str = orderId;
            }
            return productId.put("orderId", str);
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
