// Stand-in for the billing library internals: writes text and logs under "TRuntime." + tag.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class v0 {
    public static void o(OutputStream out, String text, Charset charset) throws IOException {
        out.write(text.getBytes(charset));
    }

    public static void e(String tag, String format, Object arg) {
        Log.d("TRuntime." + tag, String.format(format, arg));
    }

    public static void f(String tag, String message, Throwable error) {
        Log.e("TRuntime." + tag, message, error);
    }
}
