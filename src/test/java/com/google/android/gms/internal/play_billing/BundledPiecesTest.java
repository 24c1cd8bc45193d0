/*
 * Checks three pieces by setting and reading their fields directly. One completer must pass its
 * first value to its future and ignore later ones, and must fail the future with its tag in the
 * message when finalized unset. One log message builder must fill its fields, and
 * SuppressionCompat must resolve Throwable.addSuppressed.
 */
package com.google.android.gms.internal.play_billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import compat.throwable.SuppressionCompat;

import java.lang.reflect.Field;

import org.junit.Test;

/** The future completer, the billing log message and SuppressionCompat. */
public class BundledPiecesTest {
    /**
     * The completer's fields are filled by hand, giving it a tag, a future to complete and a
     * second pending object.
     */
    static I1 completer(Object tag) {
        I1 completer = new I1();
        completer.a = tag;
        completer.b = new K1(new J1());
        completer.c = new L1();
        return completer;
    }

    @Test
    public void theCompleterSetsItsFutureOnce() {
        I1 completer = completer("tag");
        J1 future = completer.b.b;
        completer.a("done");
        assertSame("done", future.value);
        // After the first value the test expects b to be null, and the next call must leave the
        // future unchanged.
        assertNull(completer.b);
        completer.a("again");
        assertSame("done", future.value);

        I1 empty = completer("tag");
        J1 nothing = empty.b.b;
        empty.a(null);
        // A null value must still complete the future, which then holds H1.g.
        assertSame(H1.g, nothing.value);
    }

    @Test
    public void aCompleterCollectedUnsetFailsItsFuture() {
        I1 completer = completer("photo");
        J1 future = completer.b.b;
        L1 pending = completer.c;
        // finalize is called directly instead of waiting for garbage collection, so the test does
        // not depend on when the collector runs.
        completer.finalize();
        s0 error = (s0) ((I0) future.value).a;
        assertTrue(error.getMessage().endsWith("The tag was: photo"));
        assertSame(H1.g, pending.value);
    }

    static Object field(l1 message, String name) throws Exception {
        // The fields are private, so they are read by name with reflection.
        Field field = l1.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(message);
    }

    @Test
    public void theLogMessageBuildsAndSetsItsFields() throws Exception {
        k1 builder = l1.s();
        l1 message = builder.message;
        assertNotSame(builder.defaultInstance, message);
        l1.r(message, 3);
        l1.o(message, "purchase");
        l1.q(message, 2);
        l1.n(message, "play");
        l1.p(message, 9);
        assertEquals(31, field(message, "zzd"));
        assertEquals(3, field(message, "zze"));
        assertEquals("purchase", field(message, "zzf"));
        assertEquals(2, field(message, "zzg"));
        assertEquals("play", field(message, "zzh"));
        assertEquals(9, field(message, "zzi"));
        // A null string must be refused with NullPointerException.
        assertThrows(NullPointerException.class, () -> l1.o(message, null));

        assertEquals((byte) 1, message.d(1));
        assertSame(builder.defaultInstance, ((T0) message.d(3)).defaultInstance);
        assertTrue(message.d(4) instanceof l1);
        assertTrue(message.d(5) instanceof k1);
        assertSame(builder.defaultInstance, message.d(6));
        assertSame(builder.defaultInstance, y0.defaults.get(l1.class));
        assertThrows(NullPointerException.class, () -> message.d(2));
    }

    @Test
    public void suppressionCompatFindsAddSuppressed() throws Exception {
        // The lookup must resolve to the Throwable.addSuppressed(Throwable) method, and invoking
        // it must attach the exception as suppressed.
        assertEquals(Throwable.class.getMethod("addSuppressed", Throwable.class), SuppressionCompat.addSuppressedMethod);
        Exception main = new Exception("main");
        SuppressionCompat.addSuppressedMethod.invoke(main, new Exception("closing"));
        assertEquals("closing", main.getSuppressed()[0].getMessage());
    }
}
