// Stand-in for the billing library internals: a future set from outside.
package com.google.android.gms.internal.play_billing;

public final class L1 extends H1 {
    public boolean h(Object value) {
        if (f.t(this, null, value == null ? g : value)) {
            c(this);
            return true;
        }
        return false;
    }
}
