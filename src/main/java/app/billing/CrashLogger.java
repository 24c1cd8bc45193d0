/*
 * Handles uncaught exceptions. It appends a timestamp and the stack trace to crash.log in the
 * activity's files directory, then passes the same thread and throwable to the handler it was
 * given, when that handler is not null. Any failure while logging is swallowed, so the handler
 * passed in is still called.
 */
package app.billing;

import android.util.Log;

import com.google.android.gms.internal.play_billing.v0;
import com.fenvabex.raytraceme.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {
    public final MainActivity activity;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogger(MainActivity activity, Thread.UncaughtExceptionHandler defaultHandler) {
        this.activity = activity;
        this.defaultHandler = defaultHandler;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread t, Throwable e) {
        Intrinsics.checkNotNullParameter(t, "t");
        Intrinsics.checkNotNullParameter(e, "e");
        try {
            File crashLog = new File(this.activity.getFilesDir(), "crash.log");
            // Each entry is the Date's default text, a newline, the full stack trace and another
            // newline.
            String format = new Date() + "\n" + Log.getStackTraceString(e) + "\n";
            Charset charset = kotlin.text.Charsets.UTF_8;
            Intrinsics.checkNotNullParameter(format, "text");
            Intrinsics.checkNotNullParameter(charset, "charset");
            // The true flag opens the file in append mode, so entries from earlier crashes are
            // kept.
            FileOutputStream out = new FileOutputStream(crashLog, true);
            try {
                v0.o(out, format, charset);
            } catch (Throwable th) {
                // If the write fails, the stream is closed with that failure attached, and the
                // failure is rethrown to the outer catch.
                kotlin.io.CloseableKt.closeFinally(out, th);
                throw th;
            }
            out.close();
        } catch (Throwable th) {
        }
        // The log file is written before this handler runs.
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(t, e);
        }
    }
}
