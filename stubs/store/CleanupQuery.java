// Stand-in for the event transport library: drops the events older than the cutoff.
package store;

import android.database.sqlite.SQLiteDatabase;

public final class CleanupQuery {
    public final EventStore store;
    public final long cutoff;

    public CleanupQuery(EventStore store, long cutoff) {
        this.store = store;
        this.cutoff = cutoff;
    }

    /** Returns how many events were deleted. */
    public Object apply(SQLiteDatabase db) {
        // Deletes only; the library also records them as dropped.
        return db.delete("events", "timestamp_ms < ?", new String[]{String.valueOf(cutoff)});
    }
}
