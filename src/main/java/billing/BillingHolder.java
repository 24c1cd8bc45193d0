/*
 * Holds one static volatile instance of this holder, plus an untyped extra slot.
 */
package billing;

import base.HolderBase;

public final class BillingHolder extends HolderBase {
    public static volatile BillingHolder instance;
    public Object extra;
}
