// Stand-in for a library's value holder.
package util;

public final class Holder {
    public final Object value;

    public Holder(Object value) {
        this.value = value;
    }
}
