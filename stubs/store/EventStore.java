// Stand-in for the event transport library: a working SQLite event store.
package store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import guard.Guard;
import guard.GuardException;
import guard.GuardedAction;
import lambdas.StoreCallback;
import transport.TransportContext;

public final class EventStore extends SQLiteOpenHelper implements Guard, EventCleaner, MetricsSource {
    public final Clock clock = new Clock();
    public final Config config = new Config();

    public EventStore(Context context) {
        super(context, "events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, timestamp_ms INTEGER NOT NULL, payload BLOB, metadata TEXT)");
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)");
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[]{clock.getTime()});
    }

    /**
     * Empty, so a version change keeps the tables as they are; the library's store runs its schema
     * migrations.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /** Runs the action inside one transaction; GuardException when the database is locked. */
    public Object runGuarded(GuardedAction action) {
        SQLiteDatabase db;
        // One try only: a locked database fails at once, where the library's store keeps retrying
        // until its lock timeout passes.
        try {
            db = getDatabase();
            db.beginTransaction();
        } catch (SQLiteDatabaseLockedException e) {
            throw new GuardException("Timed out while trying to acquire the lock.", e);
        }
        try {
            Object result = action.call();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public Object runInTransaction(CleanupQuery query) {
        return runGuarded(() -> query.apply(getDatabase()));
    }

    /** Runs the callback on the cursor, then closes it. */
    public static Object readCursor(Cursor cursor, StoreCallback callback) {
        try {
            return callback.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Stores the event under its context, which is added once; returns the event's row id. */
    public long persist(TransportContext context, s.i_2 event) {
        // No size check here; the library's store drops a new event once the database reaches its
        // size limit.
        SQLiteDatabase db = getDatabase();
        String extras = context.extras == null ? null : Base64.encodeToString(context.extras, Base64.NO_WRAP);
        long contextId;
        try (Cursor cursor = db.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ? AND priority = ? AND IFNULL(extras, '') = ?",
                new String[]{context.name, String.valueOf(context.priority.ordinal()), extras == null ? "" : extras})) {
            if (cursor.moveToNext()) {
                contextId = cursor.getLong(0);
            } else {
                ContentValues row = new ContentValues();
                row.put("backend_name", context.name);
                row.put("priority", context.priority.ordinal());
                row.put("extras", extras);
                contextId = db.insert("transport_contexts", null, row);
            }
        }
        ContentValues row = new ContentValues();
        row.put("context_id", contextId);
        row.put("timestamp_ms", event.time);
        row.put("payload", event.payload);
        row.put("metadata", new org.json.JSONObject(event.metadata).toString());
        return db.insert("events", null, row);
    }

    public static final class Clock {
        public long getTime() {
            return System.currentTimeMillis();
        }
    }

    public static final class Config {
        /** How long an event is kept, in milliseconds: seven days. */
        public long eventTtl = 7L * 24 * 60 * 60 * 1000;
    }
}
