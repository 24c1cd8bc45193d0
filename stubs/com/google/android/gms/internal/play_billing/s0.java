// Stand-in for the billing library internals: a failure with a status code.
package com.google.android.gms.internal.play_billing;

public final class s0 extends Exception {
    public final int code;

    public s0(int code, String message) {
        super(message);
        this.code = code;
    }
}
