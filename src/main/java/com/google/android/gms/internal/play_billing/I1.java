/*
 * a(obj) offers a value to the future held in b, putting H1.g in place of null, and clears a, b
 * and c only when H1.f.t accepts it. finalize offers an I0 whose message includes a when that
 * future is not done, then calls c.h(null) unless a was ever called.
 */
package com.google.android.gms.internal.play_billing;

public final class I1 {
    public Object a;
    public K1 b;
    public L1 c;
    public boolean d;

    public final void a(Object obj) {
        this.d = true;
        K1 reference = this.b;
        if (reference != null) {
            J1 future = reference.b;
            future.getClass();
            if (obj == null) {
                obj = H1.g;
            }
            if (H1.f.t(future, null, obj)) {
                H1.c(future);
                this.a = null;
                this.b = null;
                this.c = null;
            }
        }
    }

    // Fails the future if the completer is collected before it was ever set.
    @Override
    public final void finalize() {
        K1 reference = this.b;
        if (reference != null) {
            H1 future = reference.b;
            if (!future.isDone()) {
                Object obj = this.a;
                s0 error = new s0(1, "The completer object was garbage collected - this future would otherwise never complete. The tag was: ".concat(String.valueOf(obj)));
                I0 failure = new I0(error);
                if (H1.f.t(future, null, failure)) {
                    H1.c(future);
                }
            }
        }
        // d is set at the start of a even when b is null, so any earlier call to a skips the
        // c.h(null) step.
        if (this.d) {
            return;
        }
        L1 pending = this.c;
        if (pending != null) {
            pending.h(null);
        }
    }
}
