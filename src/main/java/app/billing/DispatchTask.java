/*
 * Runs one of several jobs chosen by action, with first and second as its arguments. Action 0 runs
 * on a background executor: it reads a shared content URI into memory, Base64-encodes it and posts
 * a CallbackTask to the UI thread for the page. Action 1 reports whether a billing result
 * succeeded. Action 2 turns a purchase update into the answer for BillingState.pendingCallback or
 * into calls to BillingState.purchaseConsumer. Any other action marks a scheduler job finished.
 */
package app.billing;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Uri;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.fenvabex.raytraceme.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchTask implements Runnable {
    public final int action;
    public final Object first;
    public final Object second;

    public DispatchTask(int action, Object first, Object second) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.first;
                Uri uri = (Uri) this.second;
                InputStream openInputStream;
                try {
                    // If the URI cannot be opened or yields a null stream, the task ends silently
                    // and the page never hears about the share.
                    openInputStream = mainActivity.getContentResolver().openInputStream(uri);
                    if (openInputStream == null) {
                        return;
                    }
                } catch (Throwable th) {
                    return;
                }
                byte[] byteArray;
                try {
                    // The buffer starts at 8192 bytes, or larger when available() reports more,
                    // and grows as the whole stream is read.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, openInputStream.available()));
                    byte[] bArr = new byte[8192];
                    for (int read = openInputStream.read(bArr); read >= 0; read = openInputStream.read(bArr)) {
                        byteArrayOutputStream.write(bArr, 0, read);
                    }
                    byteArray = byteArrayOutputStream.toByteArray();
                    Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                } catch (Throwable th) {
                    // On a read error the stream is closed, any close error is ignored, and
                    // nothing is sent to the page.
                    try {
                        CloseableKt.closeFinally(openInputStream, th);
                    } catch (Throwable th2) {
                    }
                    return;
                }
                try {
                    openInputStream.close();
                    // Shared images above 40 MiB are dropped
                    if (byteArray.length <= 41943040) {
                        // A missing type from the resolver falls back to image/jpeg. The encoded
                        // data and this type become the arguments of CallbackTask action 0.
                        String type = mainActivity.getContentResolver().getType(uri);
                        String mimeType = type == null ? "image/jpeg" : type;
                        // NO_WRAP leaves out line breaks, so the result fits in a single JavaScript
                        // string literal.
                        String encodeToString = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                        mainActivity.runOnUiThread(new CallbackTask(mainActivity, encodeToString, mimeType, 0));
                    }
                } catch (Throwable th) {
                }
                return;
            }
            case 1:
                ((ResultCallback) this.first).invoke(Boolean.valueOf(((storeapi.StoreResult) this.second).responseCode == 0));
                return;
            case 2: {
                storeapi.StoreResult billingResult = (storeapi.StoreResult) this.first;
                List purchases = (List) this.second;
                Intrinsics.checkNotNull(billingResult);
                // The waiting request is read once here. Every branch below leaves
                // BillingState.pendingCallback null, so a request is answered at most once.
                ResultCallback resultCallback = BillingState.pendingCallback;
                switch (billingResult.responseCode) {
                    case 0: {
                        ArrayList arrayList = new ArrayList();
                        // A null purchase list is treated as empty. A purchase is kept when it
                        // names at least one id in BillingState.productIds, whatever its purchase
                        // state.
                        for (Object obj2 : purchases != null ? purchases : kotlin.collections.CollectionsKt.emptyList()) {
                            ArrayList products = ((Purchase) obj2).getProducts();
                            if (!products.isEmpty()) {
                                int size = products.size();
                                for (int j = 0; j < size; j++) {
                                    if (BillingState.productIds.contains((String) products.get(j))) {
                                        arrayList.add(obj2);
                                        break;
                                    }
                                }
                            }
                        }
                        Object obj;
                        Iterator it2 = arrayList.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                obj = null;
                                break;
                            }
                            obj = it2.next();
                            // Picks the first kept purchase that is purchased (state 1). If none
                            // is, purchase is null.
                            if (((Purchase) obj).getPurchaseState() == 1) {
                                break;
                            }
                        }
                        Purchase purchase = (Purchase) obj;
                        if (resultCallback != null) {
                            BillingState.pendingCallback = null;
                            if (purchase != null) {
                                resultCallback.respond(BillingState.purchaseToJson(purchase), null, null);
                            } else if (!arrayList.isEmpty()) {
                                resultCallback.respond(null, "pending", "Your payment is pending. The credits arrive as soon as it goes through.");
                            } else {
                                resultCallback.respond(null, "store", "Google Play couldn't finish that. Try again.");
                            }
                            // Other purchased ones (state 1) still go to purchaseConsumer, so
                            // they aren't lost when only one can answer the request.
                            ArrayList others = new ArrayList();
                            for (Object obj3 : arrayList) {
                                Purchase purchase2 = (Purchase) obj3;
                                if (purchase2 != purchase && purchase2.getPurchaseState() == 1) {
                                    others.add(obj3);
                                }
                            }
                            Iterator it3 = others.iterator();
                            while (it3.hasNext()) {
                                Purchase purchase3 = (Purchase) it3.next();
                                JSONObject purchaseToJson = BillingState.purchaseToJson(purchase3);
                                Intrinsics.checkNotNullExpressionValue(purchaseToJson, "json(...)");
                                BillingState.purchaseConsumer.invoke(purchaseToJson);
                            }
                            return;
                        }
                        // With no waiting request, every kept purchase in state 1 goes to
                        // purchaseConsumer.
                        ArrayList purchased = new ArrayList();
                        for (Object obj4 : arrayList) {
                            if (((Purchase) obj4).getPurchaseState() == 1) {
                                purchased.add(obj4);
                            }
                        }
                        Iterator it4 = purchased.iterator();
                        while (it4.hasNext()) {
                            Purchase purchase4 = (Purchase) it4.next();
                            JSONObject purchaseToJson2 = BillingState.purchaseToJson(purchase4);
                            Intrinsics.checkNotNullExpressionValue(purchaseToJson2, "json(...)");
                            BillingState.purchaseConsumer.invoke(purchaseToJson2);
                        }
                        return;
                    }
                    case 1:
                        BillingState.pendingCallback = null;
                        if (resultCallback != null) {
                            resultCallback.respond(null, "cancelled", "Purchase cancelled.");
                        }
                        return;
                    case 7: {
                        BillingState.pendingCallback = null;
                        if (resultCallback != null) {
                            resultCallback.respond(null, "pending", "Finishing your last purchase first. Try again in a moment.");
                        }
                        // Besides answering the request, code 7 hands a MainThreadSupplier
                        // wrapping JsonResultConsumer(2) to BillingState.runWhenReady.
                        JsonResultConsumer jsonResultConsumer = new JsonResultConsumer(2);
                        BillingState.runWhenReady(new MainThreadSupplier(1, jsonResultConsumer));
                        return;
                    }
                    default:
                        BillingState.pendingCallback = null;
                        if (resultCallback != null) {
                            resultCallback.respond(null, "store", "Google Play couldn't finish that. Check you're signed in to Google Play and try again.");
                        }
                        return;
                }
            }
            default: {
                JobService jobService = (JobInfoSchedulerService) this.first;
                JobParameters jobParameters = (JobParameters) this.second;
                int i3 = JobInfoSchedulerService.a_2;
                // Passing false to jobFinished tells the JobService that the job needs no
                // reschedule.
                jobService.jobFinished(jobParameters, false);
                return;
            }
        }
    }
}
