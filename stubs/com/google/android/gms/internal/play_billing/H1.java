// Stand-in for the billing library internals: a future whose value is set once.
package com.google.android.gms.internal.play_billing;

public class H1 {
    /** The value that stands for null. */
    public static final Object g = new Object();
    public static final Setter f = new Setter();
    public volatile Object value;

    public boolean isDone() {
        return value != null;
    }

    /** Wakes the threads that wait for the value. */
    public static void c(H1 future) {
        synchronized (future) {
            future.notifyAll();
        }
    }

    public static final class Setter {
        /** Compare-and-set of the future's value. */
        public boolean t(H1 future, Object expect, Object update) {
            synchronized (future) {
                if (future.value != expect) {
                    return false;
                }
                future.value = update;
                return true;
            }
        }
    }
}
