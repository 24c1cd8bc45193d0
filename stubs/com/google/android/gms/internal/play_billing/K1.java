// Stand-in for the billing library internals: a completer's reference to its future.
package com.google.android.gms.internal.play_billing;

public final class K1 {
    public final J1 b;

    public K1(J1 future) {
        this.b = future;
    }
}
