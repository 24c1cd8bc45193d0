// Stand-in for a billing library helper: an unmodifiable copy of a list.
package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class s_2 {
    public static List j(List list) {
        return Collections.unmodifiableList(new ArrayList(list));
    }
}
