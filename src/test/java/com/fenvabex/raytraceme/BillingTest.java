/*
 * Drives billing through bridge commands posted to a started MainActivity, with the connected
 * BillingConnection scripted per test. Setup clears every static BillingState field before start,
 * then keeps the client the activity created. sell offers products and drops the connection, so
 * the next command or resume reconnects and loads them. Tests script setup codes, purchase flows,
 * owned purchases and store updates, then read the JSON replies and pushes that come back as
 * scripts.
 */
package com.fenvabex.raytraceme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.billing.BillingState;
import app.billing.ResultCallback;

import billingclient.BillingConnection;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeapi.ProductInfo;
import storeapi.StoreResult;

/** Billing through the unpaid stand-in; only these tests give it products. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    MainActivity activity;
    BillingConnection store;

    @Before
    public void freshProcess() throws Exception {
        // The billing state lives as long as the process; each test starts a new one.
        BillingState.billingClient = null;
        BillingState.productDetails = Collections.emptyMap();
        BillingState.connecting = false;
        BillingState.pendingCallback = null;
        BillingState.pendingActions.clear();
        activity = Host.start();
        // Starting the activity connects and stores its client here; the test drives that client
        // through this reference.
        store = (BillingConnection) BillingState.billingClient;
    }

    static Purchase purchase(String productId, int state) throws Exception {
        // In the billing library purchaseState 1 is purchased and 2 is pending; the token and
        // order id are derived from the product id.
        return new Purchase(new JSONObject().put("productId", productId).put("purchaseState", state)
                .put("purchaseToken", "token-" + productId).put("orderId", "order-" + productId).toString());
    }

    /** Puts packs on sale; the store drops the connection, so the next command reconnects. */
    void sell(String... ids) throws Exception {
        for (String id : ids) {
            // The price is "$" plus the id length, so rtm_credits_10 costs "$14".
            store.offer(new ProductInfo(new JSONObject().put("productId", id).put("formattedPrice", "$" + id.length())
                    .put("offerToken", "offer-" + id).toString()));
        }
        store.disconnect();
        Host.scripts(activity);
    }

    JSONObject ask(String command) throws Exception {
        // Fails unless the command produced exactly one script.
        return BridgeTest.only(Host.post(activity, command));
    }

    @Test
    public void connectsAtStartAndAgainAfterADisconnect() throws Exception {
        assertTrue(store.isReady());
        assertTrue(((Map) BillingState.productDetails).isEmpty());
        sell("rtm_credits_1", "rtm_credits_5", "elsewhere_pack");
        // After sell the client stays disconnected until something reconnects it.
        assertFalse(store.isReady());
        activity.onResume();
        Host.scripts(activity);
        assertTrue(store.isReady());
        // Only the rtm_credits_ ids are loaded, in offer order; elsewhere_pack is left out.
        assertEquals(Arrays.asList("rtm_credits_1", "rtm_credits_5"), new ArrayList<>(((Map) BillingState.productDetails).keySet()));
    }

    @Test
    public void aFailedConnectionRunsTheQueuedCommandAtOnce() throws Exception {
        // The next setup answers code 3, so the reconnect fails.
        store.nextSetup(3);
        store.disconnect();
        Host.scripts(activity);
        // The buy queued behind that connection is answered at once with store_not_ready instead
        // of waiting.
        assertEquals("store_not_ready", ask("{\"cmd\":\"buy\",\"rid\":1,\"productId\":\"rtm_credits_1\"}").getString("code"));
        assertFalse(store.isReady());
    }

    @Test
    public void pricesComeFromTheLoadedPacks() throws Exception {
        // With no products the prices object is empty, not absent.
        assertEquals(0, ask("{\"cmd\":\"prices\",\"rid\":1}").getJSONObject("prices").length());
        sell("rtm_credits_10");
        assertEquals("$14", ask("{\"cmd\":\"prices\",\"rid\":2}").getJSONObject("prices").getString("rtm_credits_10"));
    }

    @Test
    public void buyAnswersUnpaidUntilTheStoreSells() throws Exception {
        // free_pack is refused by its id alone, before any store check, while rtm_credits_5, which
        // is not yet loaded, gets store_not_ready.
        assertEquals("bad_product", ask("{\"cmd\":\"buy\",\"rid\":1,\"productId\":\"free_pack\"}").getString("code"));
        assertEquals("store_not_ready", ask("{\"cmd\":\"buy\",\"rid\":2,\"productId\":\"rtm_credits_5\"}").getString("code"));
        sell("rtm_credits_5");
        // The product is loaded but no flow outcome is queued, so the buy fails with code store.
        assertEquals("store", ask("{\"cmd\":\"buy\",\"rid\":3,\"productId\":\"rtm_credits_5\"}").getString("code"));
    }

    @Test
    public void buyAnswersThePurchaseAndPushesTheOthers() throws Exception {
        sell("rtm_credits_5");
        // The flow returns three purchases: the bought pack as purchased, another purchased pack,
        // and a pending one.
        store.nextFlow(0, Arrays.asList(purchase("rtm_credits_25", 2), purchase("rtm_credits_5", 1), purchase("rtm_credits_1", 1)));
        List<String> scripts = Host.post(activity, "{\"cmd\":\"buy\",\"rid\":4,\"productId\":\"rtm_credits_5\"}");
        // One reply for the bought pack and one push for rtm_credits_1; the pending rtm_credits_25
        // is not pushed.
        assertEquals(2, scripts.size());
        JSONObject bought = Host.reply(scripts.get(0)).getJSONObject("purchase");
        assertEquals("{\"store\":\"play\",\"productId\":\"rtm_credits_5\",\"token\":\"token-rtm_credits_5\",\"orderId\":\"order-rtm_credits_5\"}", bought.toString());
        JSONObject pushed = Host.reply(scripts.get(1));
        assertEquals("purchase", pushed.getString("t"));
        assertEquals("rtm_credits_1", pushed.getJSONObject("purchase").getString("productId"));
    }

    @Test
    public void buyOutcomesOtherThanAPurchase() throws Exception {
        sell("rtm_credits_5");
        String buy = "{\"cmd\":\"buy\",\"rid\":5,\"productId\":\"rtm_credits_5\"}";
        store.nextFlow(0, Collections.singletonList(purchase("rtm_credits_5", 2)));
        // A bought pack that is still pending answers code pending.
        assertEquals("pending", ask(buy).getString("code"));
        store.nextFlow(1, Collections.emptyList());
        // A flow result of 1 answers cancelled, and 6 answers store.
        assertEquals("cancelled", ask(buy).getString("code"));
        store.nextFlow(6, Collections.emptyList());
        assertEquals("store", ask(buy).getString("code"));

        store.own(purchase("rtm_credits_50", 1));
        // A flow result of 7 answers pending and also pushes the owned rtm_credits_50, so two
        // scripts come back.
        store.nextFlow(7, Collections.emptyList());
        List<String> scripts = Host.post(activity, buy);
        assertEquals("pending", Host.reply(scripts.get(0)).getString("code"));
        assertEquals("rtm_credits_50", Host.reply(scripts.get(1)).getJSONObject("purchase").getString("productId"));
    }

    @Test
    public void aSecondBuyCancelsTheWaitingOne() throws Exception {
        sell("rtm_credits_5");
        // A callback is already waiting for request 6 when the buy for request 7 starts.
        BillingState.pendingCallback = new ResultCallback(activity, 6, 1);
        store.nextFlow(0, Collections.singletonList(purchase("rtm_credits_5", 1)));
        List<String> scripts = Host.post(activity, "{\"cmd\":\"buy\",\"rid\":7,\"productId\":\"rtm_credits_5\"}");
        assertEquals(2, scripts.size());
        // The earlier request is answered cancelled before the new one gets its purchase.
        assertEquals("cancelled", Host.reply(scripts.get(0)).getString("code"));
        assertEquals("rtm_credits_5", Host.reply(scripts.get(1)).getJSONObject("purchase").getString("productId"));
    }

    @Test
    public void pendingListsTheOwnedPurchasedPacks() throws Exception {
        assertEquals(0, ask("{\"cmd\":\"pending\",\"rid\":1}").getJSONArray("purchases").length());
        store.own(purchase("rtm_credits_100", 1));
        store.own(purchase("rtm_credits_10", 2));
        store.own(purchase("elsewhere_pack", 1));
        JSONObject pending = ask("{\"cmd\":\"pending\",\"rid\":2}");
        // Only owned purchases that are purchased and have an rtm_credits_ id are listed; the
        // pending pack and elsewhere_pack are left out.
        assertEquals(1, pending.getJSONArray("purchases").length());
        assertEquals("rtm_credits_100", pending.getJSONArray("purchases").getJSONObject(0).getString("productId"));
    }

    @Test
    public void finishConsumesOnlyAnOwnedToken() throws Exception {
        store.own(purchase("rtm_credits_1", 1));
        String finish = "{\"cmd\":\"finish\",\"rid\":3,\"purchase\":{\"token\":\"token-rtm_credits_1\"}}";
        // The result sits under the empty key; the first finish consumes the owned token, and a
        // repeat finds nothing to consume.
        assertTrue(ask(finish).getBoolean(""));
        assertFalse(ask(finish).getBoolean(""));
        // A finish without a purchase answers false.
        assertFalse(ask("{\"cmd\":\"finish\",\"rid\":4}").getBoolean(""));
        assertEquals(0, ask("{\"cmd\":\"pending\",\"rid\":5}").getJSONArray("purchases").length());
    }

    @Test
    public void updatesWithNoWaitingRequestArePushed() throws Exception {
        store.update(new StoreResult(0), Arrays.asList(purchase("rtm_credits_25", 1), purchase("rtm_credits_10", 2)));
        List<String> scripts = Host.scripts(activity);
        // With no request waiting, the update pushes only the purchased pack, not the pending one.
        assertEquals(1, scripts.size());
        assertEquals("rtm_credits_25", Host.reply(scripts.get(0)).getJSONObject("purchase").getString("productId"));
    }
}
