// Stand-in for the billing library internals: the number of an enum value.
package com.google.android.gms.internal.play_billing;

public final class u0 {
    public static int b(int value) {
        return value;
    }
}
