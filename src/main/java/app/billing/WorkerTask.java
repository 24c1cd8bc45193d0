/*
 * Bundles several small callbacks behind one kind code and one payload, whose type depends on the
 * method being called. call() runs a store operation chosen by kind inside a guarded section. It
 * can read dropped-event counts into client metrics, remove expired events, clear dropped counts
 * while stamping the metrics upload time, or reschedule every transport context that still has
 * events. invoke forwards a purchase JSON object to the activity on the UI thread, and upload
 * posts a gzipped JSON batch over HTTP and turns the outcome into a Response. The notify methods
 * post store results to callbacks through the main handler. Each method casts payload to the type
 * it expects, so a task must be built with the payload that matches the method it will serve.
 */
package app.billing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.internal.play_billing.v0;
import com.fenvabex.raytraceme.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import app.types.Marker;

import kotlin.jvm.functions.Function1;

import backend.CctBackend;
import backend.Response;
import builders.ValueBuilder;
import encoding.EncodingException;
import enums.Priorities;
import guard.GuardedAction;
import json.JsonEncoder;
import json.JsonEncoderConfig;
import lambdas.StoreCallback;
import metrics.ClientMetrics;
import metrics.ClientMetricsBuilder;
import model.BatchedRequest;
import model.ResponseParser;
import storeapi.StoreResult;
import scheduling.PendingRescheduler;
import scheduling.Uploader;
import store.CleanupQuery;
import store.EventCleaner;
import store.EventStore;
import store.MetricsSource;
import transport.TransportContext;
import util.Holder;

public final class WorkerTask implements Function1, GuardedAction, storeapi.ResponseListener {
    /**
     * Picks the call() branch: 5, 6 and 7 are the named cases, and any other value reschedules
     * pending contexts; the other methods ignore it.
     */
    public final int kind;
    /**
     * Shared input whose expected type depends on the method and kind, such as an EventStore,
     * Uploader, MainActivity, CctBackend or one of the result callbacks.
     */
    public final Object payload;

    public WorkerTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    // kind selects which store operation runs inside the guarded section
    @Override
    public final Object call() {
        int kind = this.kind;
        Object payload = this.payload;
        switch (kind) {
            case 5:
                {
                    // The payload is a MetricsSource cast to EventStore. The builder starts with
                    // an empty entry list and an empty namespace and is filled, together with the
                    // map, by the StoreCallback in mode 3 while the cursor is read.
                    EventStore store = (EventStore) (MetricsSource) payload;
                    int version = ClientMetrics.version;
                    ClientMetricsBuilder builder = new ClientMetricsBuilder();
                    builder.window = null;
                    builder.entries = new ArrayList<>();
                    builder.totals = null;
                    builder.namespace = "";
                    HashMap hashMap = new HashMap<>();
                    SQLiteDatabase db = store.getDatabase();
                    db.beginTransaction();
                    ClientMetrics metrics;
                    try {
                        // The whole table is read inside one transaction so the counts form one
                        // snapshot; readCursor hands the rows to the callback and its result is
                        // cast to ClientMetrics.
                        metrics = (ClientMetrics) EventStore.readCursor(db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]),
                                new StoreCallback(store, hashMap, builder, 3));
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    return metrics;
                }
            case 6:
                {
                    EventStore store = (EventStore) (EventCleaner) payload;
                    // The cutoff is now minus the time to live. With the clock at 1,000,000 ms and
                    // a TTL of 600,000 ms, the cutoff is 400,000 ms; it is given to CleanupQuery
                    // inside runInTransaction, and the Integer result is returned.
                    long cutoff = store.clock.getTime() - store.config.eventTtl;
                    Integer deleted = (Integer) store.runInTransaction(new CleanupQuery(store, cutoff));
                    return deleted;
                }
            case 7:
                {
                    EventStore store = (EventStore) ((Uploader) payload).metricsStore;
                    SQLiteDatabase db = store.getDatabase();
                    db.beginTransaction();
                    try {
                        // Deleting the dropped counts and stamping the upload time share one
                        // transaction, so neither change is kept without the other.
                        db.compileStatement("DELETE FROM log_event_dropped").execute();
                        // The current time is a long from the store's clock, joined directly into
                        // the statement text.
                        db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime()).execute();
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    return null;
                }
            default:
                {
                    // Any kind other than 5, 6 or 7 lands here; the payload must be a
                    // PendingRescheduler whose store is an EventStore.
                    PendingRescheduler rescheduler = (PendingRescheduler) payload;
                    SQLiteDatabase db = ((EventStore) rescheduler.store).getDatabase();
                    db.beginTransaction();
                    ArrayList arrayList;
                    try {
                        // The join with events keeps only contexts that still have at least one
                        // stored event, and distinct removes the repeats caused by contexts with
                        // many events.
                        Cursor cursor = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                        try {
                            arrayList = new ArrayList<>();
                            while (cursor.moveToNext()) {
                                ValueBuilder contextBuilder = TransportContext.builder();
                                contextBuilder.setName(cursor.getString(1));
                                // Columns are read by their position in the select list: 1 is the
                                // name, 2 the priority code mapped through Priorities.fromValue,
                                // and 3 the Base64 extras or null.
                                contextBuilder.item = Priorities.fromValue(cursor.getInt(2));
                                String string = cursor.getString(3);
                                contextBuilder.data = string == null ? null : Base64.decode(string, Base64.DEFAULT);
                                arrayList.add(contextBuilder.build());
                            }
                        } finally {
                            // The cursor is closed even if building a context throws, and before
                            // the transaction ends.
                            cursor.close();
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    // Scheduling starts only after the transaction has ended, so nothing is queued
                    // while the database is held; each context starts again at attempt 1.
                    int size = arrayList.size();
                    for (int i = 0; i < size; i++) {
                        TransportContext transportContext = (TransportContext) arrayList.get(i);
                        rescheduler.scheduler.schedule(transportContext, 1, false);
                    }
                    return null;
                }
        }
    }

    /**
     * Wraps the purchase JSON as {"t":"purchase","purchase":...} and runs it through a kind 0
     * CommandRunner on the UI thread, then returns the unit marker a Function1 must give back; a
     * JSONException from put is rethrown unchecked.
     */
    @Override
    public Object invoke(Object o) {
        try {
            MainActivity activity = (MainActivity) payload;
            JSONObject jo = (JSONObject) o;
            JSONObject put = new JSONObject().put("t", "purchase").put("purchase", jo);
            activity.runOnUiThread(new CommandRunner(activity, put, 0));
            return Marker.UNIT;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Sends one batch and turns every outcome into a Response holding the status, an optional
     * redirect URL and a wait time. It returns 500 when the host can't be reached, 400 when
     * writing or encoding the body fails, the Location URL for 301, 302 and 307, the parsed wait
     * time for 200, and just the status otherwise. In the request, data holds the URL, key the
     * optional API key and item the BatchedRequest.
     */
    public Response upload(ValueBuilder request) throws IOException {
        try {
            CctBackend config = (CctBackend) payload;
            URL url = (URL) request.data;
            String tag = "TRuntime." + "CctTransportBackend";
            // The message is built only when the INFO level is enabled for the tag.
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, String.format("Making request to: %s", url));
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
            // backend config.
            httpURLConnection.setConnectTimeout(30_000);
            httpURLConnection.setReadTimeout(config.readTimeout);
            httpURLConnection.setDoOutput(true);
            // Redirects are not followed here; 301, 302 and 307 are returned below with their
            // Location instead.
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/");
            httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            String apiKey = (String) request.key;
            // The key header is added only when a key was supplied.
            if (apiKey != null) {
                httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
            }
            try {
                OutputStream outputStream = httpURLConnection.getOutputStream();
                try {
                    // The body is gzipped to match the Content-Encoding header; closing the gzip
                    // stream writes its trailer, so it has to close before the output stream.
                    GZIPOutputStream gzipStream = new GZIPOutputStream(outputStream);
                    try {
                        Holder encoding = config.encoder;
                        BatchedRequest requestInternal = (BatchedRequest) request.item;
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(gzipStream));
                        JsonEncoderConfig settings = (JsonEncoderConfig) encoding.value;
                        // Encoder maps and null handling come from the config held by the backend;
                        // finish and flush push all the JSON through the writer into the gzip
                        // stream.
                        JsonEncoder jsonWriter = new JsonEncoder(bw, settings.objectEncoders, settings.valueEncoders, settings.fallbackEncoder, settings.ignoreNulls);
                        jsonWriter.encode(requestInternal);
                        jsonWriter.finish();
                        jsonWriter.writer.flush();
                    } catch (Throwable error) {
                        try {
                            // On an error, each stream is closed and any close failure is added as
                            // suppressed, so the first error stays primary.
                            gzipStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    gzipStream.close();
                } catch (Throwable error) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                    }
                    throw error;
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (ConnectException | UnknownHostException e) {
                // ConnectException and UnknownHostException are both IOExceptions, so they are
                // caught first in order to map to 500 rather than 400.
                v0.f("CctTransportBackend", "Couldn't open connection, returning with 500", e);
                return new Response(500, null, 0L);
            } catch (EncodingException | IOException e2) {
                v0.f("CctTransportBackend", "Couldn't encode request, returning with 400", e2);
                return new Response(400, null, 0L);
            }
            // Reading the status waits for the server's reply; errors from this point on are not
            // mapped to a status and propagate unchecked.
            int responseCode = httpURLConnection.getResponseCode();
            Integer status = responseCode;
            String statusTag = "TRuntime." + "CctTransportBackend";
            if (Log.isLoggable(statusTag, Log.INFO)) {
                Log.i(statusTag, String.format("Status Code: %d", status));
            }
            v0.e("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
            v0.e("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
            // Example: 302 fails the first check and falls through to read Location below, while
            // 404 passes all four checks and returns with no URL and a zero wait.
            if (responseCode != 302) {
                if (responseCode != 301) {
                    if (responseCode != 307) {
                        if (responseCode != 200) {
                            return new Response(responseCode, null, 0L);
                        }
                        InputStream inputStream = httpURLConnection.getInputStream();
                        Response response;
                        try {
                            InputStream stream;
                            // The body is gunzipped only when the server says so in
                            // Content-Encoding; otherwise it is read as it is.
                            if ("gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))) {
                                stream = new GZIPInputStream(inputStream);
                            } else {
                                stream = inputStream;
                            }
                            try {
                                // Only the wait time parsed from the JSON body is kept; if parsing
                                // fails, both streams are closed and the error propagates.
                                response = new Response(responseCode, null, ResponseParser.parse(new BufferedReader(new InputStreamReader(stream))).waitMs);
                            } catch (Throwable error) {
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (Throwable closeError) {
                                        error.addSuppressed(closeError);
                                    }
                                }
                                throw error;
                            }
                            if (stream != null) {
                                stream.close();
                            }
                        } catch (Throwable error) {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable closeError) {
                                    error.addSuppressed(closeError);
                                }
                            }
                            throw error;
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        return response;
                    }
                }
            }
            String headerField2 = httpURLConnection.getHeaderField("Location");
            // The Location header becomes the redirect target in the Response, with no wait time.
            return new Response(responseCode, new URL(headerField2), 0L);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Posts the result to the ResultCallback payload through the main handler, using a kind 1
     * DispatchTask; the token is not passed on.
     */
    public void notifyResult(StoreResult result, String token) {
        ResultCallback callback = (ResultCallback) payload;
        BillingState.mainHandler.post(new DispatchTask(1, callback, result));
    }

    /**
     * Hands the result and holder to the FlushPendingAction payload through the main handler,
     * using a kind 2 CallbackTask.
     */
    public void notifyResponse(StoreResult result, Holder holder) {
        FlushPendingAction action = (FlushPendingAction) payload;
        BillingState.mainHandler.post(new CallbackTask(result, holder, action, 2));
    }

    /**
     * Hands a list result to the Function1 payload through the main handler, using a kind 1
     * CallbackTask.
     */
    public void notifyList(StoreResult result, List<?> list) {
        Function1 action = (Function1) payload;
        BillingState.mainHandler.post(new CallbackTask(result, list, action, 1));
    }

    // Rethrows any throwable without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape, and the declared return type lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
