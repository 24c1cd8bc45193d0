// Stand-in for the billing library internals: a builder around a new message.
package com.google.android.gms.internal.play_billing;

public final class k1 {
    public final l1 defaultInstance;
    public final l1 message;

    public k1(l1 defaultInstance) {
        this.defaultInstance = defaultInstance;
        this.message = (l1) defaultInstance.d(4);
    }
}
