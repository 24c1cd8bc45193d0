/*
 * Sentinel objects compared by identity. UNINITIALIZED marks a lazy value not yet computed, and
 * UNIT is what the billing Function0 and Function1 actions return.
 */
package app.types;

public final class Marker {
    public final int kind;

    public static final Marker UNINITIALIZED = new Marker(0);
    public static final Marker UNIT = new Marker(1);

    public Marker(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                return "kotlin.Unit";
            default:
                return super.toString();
        }
    }
}
