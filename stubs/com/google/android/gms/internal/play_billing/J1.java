// Stand-in for the billing library internals: the future that a completer completes.
package com.google.android.gms.internal.play_billing;

public final class J1 extends H1 {
}
