/*
 * Exercises the bundled event transport directly under Robolectric. Each test gets a fresh event
 * store on the app's database, a recording WorkScheduler, and an event object built with only the
 * "cct" backend registered; the store is closed after every test. The schedule helper stores one
 * event per call and the count helper reads a single number back with SQL, so tests assert on
 * database rows and on the calls the scheduler recorded. Later tests run the store's cleanup, the
 * rescheduler, the uploader's retry paths and the HTTP backend against a local server.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import backend.CctBackend;
import backend.Response;

import builders.ValueBuilder;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.sun.net.httpserver.HttpServer;

import enums.Priorities;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import json.JsonEncoderConfig;

import metrics.ClientMetrics;

import model.BatchedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scheduling.PendingRescheduler;
import scheduling.Uploader;
import scheduling.WorkScheduler;

import store.EventStore;

import transport.TransportContext;

/** The bundled event store, upload and scheduling pieces, called directly. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    Application app;
    EventStore store;
    /**
     * Records each schedule call as an Object array; tests read the context at index 0, the
     * attempt number at index 1 and a flag at index 2.
     */
    WorkScheduler scheduler = new WorkScheduler();
    /**
     * Non-null extras and HIGHEST priority let the reschedule test check that both survive a round
     * trip through the store.
     */
    TransportContext cct = new TransportContext("cct", Priorities.HIGHEST, new byte[]{7});
    x.b events;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = new EventStore(app);
        Map<String, t.g> backends = new HashMap<>();
        // "cct" is the only registered name, so contexts naming any other backend are dropped, as
        // the first test checks.
        backends.put("cct", new CctBackend(1000, null));
        events = new x.b(new x.Registry(backends), scheduler, store);
    }

    @After
    public void closeStore() {
        store.close();
    }

    void schedule(TransportContext context, long time) {
        // Runs a CallbackTask synchronously; the time argument reaches the stored event, which is
        // how the expiry test backdates events.
        new CallbackTask(events, context, null, new s.i_2(new byte[]{1}, time, new HashMap<>())).run();
    }

    int count(String sql) {
        // The queries take no parameters, hence the empty argument array; try-with-resources
        // closes the cursor on every path.
        try (Cursor cursor = store.getDatabase().rawQuery(sql, new String[0])) {
            // Moves to the first row; the helper expects the query to yield exactly one value,
            // such as a COUNT.
            cursor.moveToNext();
            return cursor.getInt(0);
        }
    }

    @Test
    public void schedulingStoresTheDecoratedEventUnderItsBackend() {
        List<String> logged = new ArrayList<>();
        // Collects every published message so the unregistered-backend warning can be matched
        // below.
        x.b.f.addHandler(new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        schedule(cct, 5);
        assertEquals(1, count("SELECT COUNT(*) FROM events"));
        try (Cursor cursor = store.getDatabase().rawQuery("SELECT metadata FROM events", new String[0])) {
            cursor.moveToNext();
            assertTrue(cursor.getString(0).contains("sdk-version"));
        }
        // The first stored event schedules its context once, with 1 at index 1.
        assertEquals(cct, scheduler.scheduled.get(0)[0]);
        assertEquals(1, scheduler.scheduled.get(0)[1]);

        // An unregistered backend leaves the row count at 1 and records no second schedule; only
        // the log message remains.
        schedule(new TransportContext("nowhere", Priorities.DEFAULT, null), 5);
        assertEquals(1, count("SELECT COUNT(*) FROM events"));
        assertEquals(1, scheduler.scheduled.size());
        assertEquals("Transport backend 'nowhere' is not registered", logged.get(0));
    }

    @Test
    public void storeWorkDropsExpiredEventsAndReschedulesContextsWithEvents() {
        long now = System.currentTimeMillis();
        // With a 60 s TTL, events dated 120 s back are expired and the event dated now is kept.
        store.config.eventTtl = 60_000;
        schedule(cct, now - 120_000);
        schedule(cct, now);
        // Same backend name but a different priority, so this is a separate context whose only
        // event is expired.
        schedule(new TransportContext("cct", Priorities.VERY_LOW, null), now - 120_000);
        // Cleanup returns the number of events removed: the two old ones, which leaves one row.
        assertEquals(2, new WorkerTask(6, store).call());
        assertEquals(1, count("SELECT COUNT(*) FROM events"));

        scheduler.scheduled.clear();
        // Only the HIGHEST cct context still has an event, so it is the one context rescheduled,
        // with attempt 1 and a false flag, and its priority and extras come back intact.
        new BillingTask(1, new PendingRescheduler(store, scheduler)).run();
        assertEquals(1, scheduler.scheduled.size());
        TransportContext rescheduled = (TransportContext) scheduler.scheduled.get(0)[0];
        assertEquals("cct", rescheduled.name);
        assertEquals(Priorities.HIGHEST, rescheduled.priority);
        assertTrue(Arrays.equals(new byte[]{7}, rescheduled.extras));
        assertEquals(Arrays.asList(1, false), Arrays.asList(scheduler.scheduled.get(0)).subList(1, 3));
    }

    @Test
    public void droppedEventMetricsAreReadThenResetWithTheUploadTime() {
        SQLiteDatabase db = store.getDatabase();
        // Sets the start of the metrics window to 1000 so it can be read back as window[0].
        db.execSQL("UPDATE global_log_event_state SET last_metrics_upload_ms = ?", new Object[]{1000});
        String insert = "INSERT INTO log_event_dropped VALUES (?, ?, ?)";
        // Rows are (source, key, count); the totals below are 3 + 4 + 5 = 12, and the entries
        // group the rows by source.
        db.execSQL(insert, new Object[]{"ads", 1, 3});
        db.execSQL(insert, new Object[]{"ads", 2, 4});
        db.execSQL(insert, new Object[]{"crash", 1, 5});
        ClientMetrics metrics = (ClientMetrics) new WorkerTask(5, store).call();
        assertEquals(1000, metrics.window[0]);
        assertEquals(12, (long) metrics.totals);
        Map<Object, Object> bySource = new HashMap<>();
        for (Object entry : metrics.entries) {
            bySource.put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
        }
        // TreeMap sorts by source so the expected string does not depend on HashMap order.
        assertEquals("{ads={1=3, 2=4}, crash={1=5}}", new java.util.TreeMap<>(bySource).toString());

        long before = System.currentTimeMillis();
        // After the metrics upload the dropped rows are cleared and the window start moves to the
        // upload time.
        new WorkerTask(7, new Uploader(app, store, store, store, scheduler)).call();
        assertEquals(0, count("SELECT COUNT(*) FROM log_event_dropped"));
        try (Cursor cursor = db.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", new String[0])) {
            cursor.moveToNext();
            assertTrue(cursor.getLong(0) >= before);
        }
    }

    @Test
    public void uploadAttemptUploadsOrDefersOrReschedulesAndAlwaysCompletes() throws Exception {
        Uploader uploader = new Uploader(app, store, store, store, scheduler);
        int[] completed = {0};
        store.config.eventTtl = 0;
        schedule(cct, System.currentTimeMillis() - 1000);
        // Clears the schedule recorded when the event was stored, so the indexes below count only
        // retries.
        scheduler.scheduled.clear();
        // First run, with a network: the event is uploaded and deleted, and the uploader records
        // the context with attempt 2.
        new BackgroundTask(uploader, cct, 2, () -> completed[0]++).run();
        assertEquals(0, count("SELECT COUNT(*) FROM events"));
        assertEquals(Arrays.asList(cct, 2), Arrays.asList(uploader.uploads.get(0)));

        // With no active network, the attempt is rescheduled as attempt 3, one more than it was
        // given.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new BackgroundTask(uploader, cct, 2, () -> completed[0]++).run();
        assertEquals(3, scheduler.scheduled.get(0)[1]);

        // While another connection holds a transaction on events.db, attempt 4 is rescheduled as 5
        // instead of uploading.
        SQLiteDatabase other = SQLiteDatabase.openDatabase(app.getDatabasePath("events.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        other.beginTransaction();
        try {
            new BackgroundTask(uploader, cct, 4, () -> completed[0]++).run();
        } finally {
            other.endTransaction();
            other.close();
        }
        assertEquals(5, scheduler.scheduled.get(1)[1]);
        // The completion callback ran for all three outcomes, but only the first one reached an
        // upload.
        assertEquals(3, completed[0]);
        assertEquals(1, uploader.uploads.size());
    }

    @Test
    public void finishedJobsAreNotRescheduledAndTheAlarmCompletionChangesNothing() {
        JobInfoSchedulerService service = Robolectric.setupService(JobInfoSchedulerService.class);
        // Kind 3 marks the job finished without asking for a reschedule.
        new DispatchTask(3, service, null).run();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals(false, shadowOf(service).getIsRescheduleNeeded());
        // FlagResetTask kind 1 leaves the flag as it was; the flag is static and shared with other
        // tests, so it is set back to false afterwards.
        BillingState.connecting = true;
        new FlagResetTask(1).run();
        assertTrue(BillingState.connecting);
        BillingState.connecting = false;
    }

    static Response upload(URL url, String key, List<Object> events) throws Exception {
        // Encodes a BatchedRequest as a single "events" field holding its list, which gives the
        // {"events":[...]} body the server records.
        Map<Class, T.d_2> encoders = new HashMap<>();
        T.c_2 field = new T.c_2("events", Collections.emptyMap());
        encoders.put(BatchedRequest.class, (request, context) -> context.c(field, ((BatchedRequest) request).events));
        CctBackend backend = new CctBackend(5000, new JsonEncoderConfig(encoders, new HashMap<>(), new V.a(2), false));
        // The key travels in the X-Goog-Api-Key header, as the server records it.
        ValueBuilder request = new ValueBuilder();
        request.data = url;
        request.key = key;
        request.item = new BatchedRequest(events);
        return new WorkerTask(9, backend).upload(request);
    }

    @Test
    public void uploadPostsGzipJsonToTheServerAndReadsItsAnswer() throws Exception {
        List<String> received = new ArrayList<>();
        // Port 0 picks a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The request body must be gzip, or this stream fails to read it.
            new GZIPInputStream(exchange.getRequestBody()).transferTo(body);
            received.add(exchange.getRequestHeaders().getFirst("X-Goog-Api-Key") + " " + body.toString("UTF-8"));
            String path = exchange.getRequestURI().getPath();
            byte[] answer = "{\"nextRequestWaitMillis\":1234}".getBytes(StandardCharsets.UTF_8);
            if (path.equals("/gzip")) {
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(answer);
                }
                answer = zipped.toByteArray();
            } else if (path.equals("/moved")) {
                exchange.getResponseHeaders().set("Location", "http://127.0.0.1/elsewhere");
            }
            int code = path.equals("/moved") ? 302 : path.equals("/busy") ? 503 : 200;
            // A length of -1 tells HttpServer that no body follows, so only 200 answers carry one.
            exchange.sendResponseHeaders(code, code == 200 ? answer.length : -1);
            if (code == 200) {
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            List<Object> events = Arrays.asList(Collections.singletonMap("source", "crash"), 2, true);
            // The gzip answer is inflated and nextRequestWaitMillis is read into waitMs.
            Response ok = upload(new URL(base + "/gzip"), "key-1", events);
            assertEquals(200, ok.code);
            assertEquals(1234, ok.waitMs);
            assertEquals("key-1 {\"events\":[{\"source\":\"crash\"},2,true]}", received.get(0));
            // A null key sends no header, so getFirst returns null and the record starts with
            // "null".
            assertEquals(1234, upload(new URL(base + "/plain"), null, events).waitMs);
            assertEquals("null {\"events\":[{\"source\":\"crash\"},2,true]}", received.get(1));
            Response moved = upload(new URL(base + "/moved"), null, events);
            assertEquals(302, moved.code);
            // The Location header of the 302 answer is kept as the redirect.
            assertEquals("http://127.0.0.1/elsewhere", moved.redirect.toString());
            assertEquals(503, upload(new URL(base + "/busy"), null, events).code);
            // A bare Object can't be encoded by the map above, and this yields code 400.
            assertEquals(400, upload(new URL(base + "/plain"), null, Collections.singletonList(new Object())).code);
        } finally {
            server.stop(0);
        }
        // With the server stopped the connection fails, and the result is code 500.
        assertEquals(500, upload(new URL(base + "/plain"), null, Collections.emptyList()).code);
    }
}
