/*
 * Runs one of four callbacks chosen by action, with first, second and third holding that action's
 * arguments. Action 0 passes shared content to the page's JavaScript. Action 1 filters owned
 * purchases into a JSON array for a consumer. Action 2 caches product details in BillingState and
 * then flushes waiting work. Any other action hands an event to a transport backend, and the
 * four-argument constructor always selects that last case.
 */
package app.billing;

import android.webkit.WebView;

import com.android.billingclient.api.Purchase;
import com.fenvabex.raytraceme.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class CallbackTask implements Runnable {
    public final int action;
    public final Object first;
    public final Object second;
    public final Object third;

    public CallbackTask(Object first, Object second, Object third, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public CallbackTask(x.b scheduler, transport.TransportContext transportContext, JsonResultConsumer callback, s.i_2 event) {
        this.action = 3;
        this.first = scheduler;
        this.second = transportContext;
        this.third = event;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.first;
                String data = (String) this.second;
                String mimeType = (String) this.third;
                // quote turns both values into escaped JavaScript string literals. The
                // window.__rtmShared&& guard makes the call do nothing when the page has not
                // defined that function.
                String script = "window.__rtmShared&&__rtmShared(" + JSONObject.quote(data) + "," + JSONObject.quote(mimeType) + ")";
                try {
                    WebView webView = mainActivity.webView;
                    if (webView == null) {
                        // A missing WebView lands in the empty catch below, so the shared content
                        // is dropped without any error.
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    webView.evaluateJavascript(script, null);
                } catch (Throwable th) {
                }
                return;
            }
            case 1: {
                storeapi.StoreResult billingResult = (storeapi.StoreResult) this.first;
                List list = (List) this.second;
                Function1 consumer = (Function1) this.third;
                JSONArray purchases = new JSONArray();
                // When responseCode isn't 0 the array stays empty. consumer is always called, so
                // the caller always gets an answer.
                if (billingResult.responseCode == 0) {
                    Intrinsics.checkNotNull(list);
                    ArrayList owned = new ArrayList();
                    for (Object item : list) {
                        Purchase purchase = (Purchase) item;
                        // A purchase is kept when it is in state 1 and lists at least one id from
                        // BillingState.productIds. Each purchase is added once, even when several
                        // of its products match.
                        if (purchase.getPurchaseState() == 1) {
                            ArrayList products = purchase.getProducts();
                            if (products.isEmpty()) {
                                continue;
                            }
                            int size = products.size();
                            for (int j = 0; j < size; j++) {
                                if (BillingState.productIds.contains((String) products.get(j))) {
                                    owned.add(item);
                                    break;
                                }
                            }
                        }
                    }
                    int size = owned.size();
                    for (int j = 0; j < size; j++) {
                        Purchase purchase = (Purchase) owned.get(j);
                        Intrinsics.checkNotNull(purchase);
                        purchases.put(BillingState.purchaseToJson(purchase));
                    }
                }
                consumer.invoke(purchases);
                return;
            }
            case 2: {
                storeapi.StoreResult result = (storeapi.StoreResult) this.first;
                util.Holder holder = (util.Holder) this.second;
                FlushPendingAction flush = (FlushPendingAction) this.third;
                if (result.responseCode == 0) {
                    List productDetailsList = (List) holder.value;
                    Intrinsics.checkNotNullExpressionValue(productDetailsList, "getProductDetailsList(...)");
                    // Picks a capacity that holds every product without rehashing at the default
                    // 0.75 load factor, never below 16. For example, 12 products give 12/0.75+1 =
                    // 17, while 2 products give 3, which is raised to 16.
                    int size = productDetailsList.size();
                    if (size >= 0) {
                        if (size >= 3) {
                            if (size < 1073741824) {
                                size = (int) ((size / 0.75f) + 1.0f);
                            } else {
                                size = Integer.MAX_VALUE;
                            }
                        } else {
                            size++;
                        }
                    }
                    if (size < 16) {
                        size = 16;
                    }
                    // LinkedHashMap keeps the store's order. A repeated productId keeps its first
                    // position but takes the later value.
                    LinkedHashMap details = new LinkedHashMap(size);
                    for (Object product : productDetailsList) {
                        String productId = ((storeapi.ProductInfo) product).productId;
                        Intrinsics.checkNotNullExpressionValue(productId, "getProductId(...)");
                        details.put(productId, product);
                    }
                    // A failed query leaves the previous productDetails in place. flush runs
                    // either way, so waiting work is not left stuck.
                    BillingState.productDetails = details;
                }
                flush.invoke();
                return;
            }
            default: {
                x.b scheduler = (x.b) this.first;
                transport.TransportContext transportContext = (transport.TransportContext) this.second;
                String backendName = transportContext.name;
                s.i_2 event = (s.i_2) this.third;
                Logger logger = x.b.f;
                try {
                    // A missing backend only logs a warning, and the event is not scheduled. Any
                    // Exception while decorating or scheduling is logged rather than thrown.
                    t.g backend = scheduler.c.a(backendName);
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        new IllegalArgumentException(message);
                    } else {
                        s.i_2 decorated = ((backend.CctBackend) backend).a(event);
                        guard.Guard guard = scheduler.e;
                        x.a criticalSection = new x.a(scheduler, transportContext, decorated, 0);
                        ((store.EventStore) guard).runGuarded(criticalSection);
                    }
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                }
                return;
            }
        }
    }
}
