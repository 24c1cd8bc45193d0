// Stand-in for the billing library internals: a failure held as a future's value.
package com.google.android.gms.internal.play_billing;

public final class I0 {
    public final Throwable a;

    public I0(Throwable error) {
        this.a = error;
    }
}
