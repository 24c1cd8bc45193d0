/*
 * Thread-safe lazy holder that computes its value once from a MainThreadSupplier and keeps it.
 * getValue reads the volatile field without locking and takes the lock only while the value is
 * still UNINITIALIZED.
 */
package app.types;

import java.io.Serializable;

import app.billing.MainThreadSupplier;

public final class SafeLazy implements Serializable {
    public MainThreadSupplier initializer;
    public volatile Object value = Marker.UNINITIALIZED;
    public final Object lock;

    public SafeLazy(MainThreadSupplier mainThreadSupplier) {
        this.initializer = mainThreadSupplier;
        this.lock = this;
    }

    public final Object getValue() {
        Object obj;
        Object obj2 = this.value;
        Marker marker = Marker.UNINITIALIZED;
        if (obj2 != marker) {
            return obj2;
        }
        // The value is read again inside the lock because another thread may have set it since the
        // first read; this keeps the supplier to a single call.
        synchronized (this.lock) {
            obj = this.value;
            if (obj == marker) {
                MainThreadSupplier mainThreadSupplier = this.initializer;
                obj = mainThreadSupplier.get();
                this.value = obj;
                // The initializer is released after its one use so it no longer holds a reference.
                this.initializer = null;
            }
        }
        return obj;
    }

    @Override
    public final String toString() {
        Object obj = this.value;
        if (obj != Marker.UNINITIALIZED) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
