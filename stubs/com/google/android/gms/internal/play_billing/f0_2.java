// Stand-in for the billing library internals: an enum verifier.
package com.google.android.gms.internal.play_billing;

public final class f0_2 {
    public static final f0_2 d = new f0_2();
}
