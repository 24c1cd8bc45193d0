/*
 * Five public int constants, CODE_1 to CODE_5, each with a fixed value.
 */
package app.billing.codes;

public final class BillingCodes {
    public static final int CODE_1 = -719025834;
    public static final int CODE_2 = -643580740;
    public static final int CODE_3 = 637696155;
    public static final int CODE_4 = 1894005747;
    public static final int CODE_5 = -1802959578;
}
