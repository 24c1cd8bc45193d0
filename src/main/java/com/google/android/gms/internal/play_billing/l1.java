/*
 * A message class with five fields. Each static setter stores one value and sets its own presence
 * bit in zzd: r sets 1 for zze, o sets 2 for zzf, q sets 4 for zzg, n sets 8 for zzh and p sets
 * 0x10 for zzi. The static zzb default instance is registered through y0.k and is used by both d
 * and s.
 */
package com.google.android.gms.internal.play_billing;

public final class l1 extends y0 {
    private static final l1 zzb = new l1();
    private int zzd;
    private int zze;
    private int zzg;
    private int zzi;
    private String zzf = "";
    private String zzh = "";

    static {
        y0.k(l1.class, zzb);
    }

    public static void n(l1 message, String value) {
        message.zzd |= 8;
        message.zzh = value;
    }

    public static void o(l1 message, String value) {
        // getClass on the value rejects null before any state changes; n has no such check.
        value.getClass();
        message.zzd |= 2;
        message.zzf = value;
    }

    public static void p(l1 message, int value) {
        message.zzd |= 0x10;
        message.zzi = value;
    }

    public static void q(l1 message, int value) {
        // q stores u0.b of the argument, not the raw value.
        message.zzg = u0.b(value);
        message.zzd |= 4;
    }

    public static void r(l1 message, int value) {
        message.zzd |= 1;
        message.zze = value;
    }

    public static k1 s() {
        return (k1) zzb.f();
    }

    @Override // com.google.android.gms.internal.play_billing.y0
    public final Object d(int i) {
        // Dispatches on i minus 1: 0 returns byte 1, 2 a T0 over zzb, 3 a new instance, 4 a k1
        // built on zzb and 5 zzb itself; any other value throws.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] fields = {"", "", "", "", f0_2.d, "", ""};
                return new T0(zzb, "", fields);
            case 3:
                return new l1();
            case 4:
                return new k1(zzb);
            case 5:
                return zzb;
            default:
                throw null;
        }
    }
}
