// Stand-in for the billing library internals: a message's schema information, kept as given.
package com.google.android.gms.internal.play_billing;

public final class T0 {
    public final Object defaultInstance;
    public final String info;
    public final Object[] objects;

    public T0(Object defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
