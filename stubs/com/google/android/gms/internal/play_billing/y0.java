// Stand-in for the billing library internals: the base of a message; keeps each message class's default instance.
package com.google.android.gms.internal.play_billing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class y0 {
    public static final Map<Class, y0> defaults = new ConcurrentHashMap<>();

    public static void k(Class type, y0 defaultInstance) {
        defaults.put(type, defaultInstance);
    }

    /** A new builder. */
    public Object f() {
        return d(5);
    }

    public abstract Object d(int request);
}
