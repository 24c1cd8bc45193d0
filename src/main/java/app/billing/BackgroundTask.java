/*
 * Runs one of two background jobs, chosen by kind. Kind 0 decodes a Base64 JPEG, saves it in the
 * public Pictures/RayTraceMe folder and reports either success or a save error to the activity
 * under the request code. Kind 1 runs one upload attempt for a transport context. It first runs
 * event cleanup under the store guard, then uploads at once when a network is connected, or queues
 * a deferred upload when it is not. A GuardException schedules the same context again with the
 * attempt raised by one, and the completion runnable runs at the end of every kind 1 path.
 */
package app.billing;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.fenvabex.raytraceme.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

import guard.Guard;
import guard.GuardException;
import kotlin.io.CloseableKt;
import scheduling.DeferredUpload;
import scheduling.Uploader;
import scheduling.WorkScheduler;
import store.EventCleaner;
import store.EventStore;
import transport.TransportContext;

public final class BackgroundTask implements Runnable {
    /**
     * Set to 0 by the image-save constructor and to 1 by the upload constructor; run() treats any
     * value other than 0 as an upload.
     */
    public final int kind;
    /**
     * Holds the file name for kind 0 and the TransportContext for kind 1; run() casts it by kind.
     */
    public final Object second;
    /**
     * Holds the Base64 image text for kind 0 and the Uploader for kind 1.
     */
    public final Object first;
    /**
     * Holds the MainActivity that receives the result for kind 0, or the Runnable run when kind 1
     * finishes.
     */
    public final Object target;
    /**
     * Echoed back in sendResult for kind 0; for kind 1 it carries the current attempt number.
     */
    public final int requestCode;

    public BackgroundTask(String base64, MainActivity activity, String fileName, int requestCode) {
        this.kind = 0;
        this.first = base64;
        this.target = activity;
        this.second = fileName;
        this.requestCode = requestCode;
    }

    public BackgroundTask(Uploader uploader, TransportContext transportContext, int attempt, Runnable runnable) {
        this.kind = 1;
        this.first = uploader;
        this.second = transportContext;
        this.requestCode = attempt;
        this.target = runnable;
    }

    @Override
    public final void run() {
        try {
            int kind = this.kind;
            int requestCode = this.requestCode;
            Object target = this.target;
            Object second = this.second;
            Object first = this.first;
            switch (kind) {
                case 0:
                    {
                        String base64 = (String) first;
                        MainActivity activity = (MainActivity) target;
                        String fileName = (String) second;
                        try {
                            // Malformed Base64 throws IllegalArgumentException, which reaches the
                            // catch-all below and reports the save error.
                            byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
                            // On API 29 and later the image is written through MediaStore with a
                            // relative path; older releases write the file directly into the
                            // public folder.
                            if (Build.VERSION.SDK_INT >= 29) {
                                ContentValues ct = new ContentValues();
                                ct.put("_display_name", fileName);
                                ct.put("mime_type", "image/jpeg");
                                ct.put("relative_path", Environment.DIRECTORY_PICTURES + "/RayTraceMe");
                                // The row stays pending, and so hidden from other apps, until the
                                // bytes are written and the flag is cleared below.
                                ct.put("is_pending", Integer.valueOf(1));
                                ContentResolver cr = activity.getContentResolver();
                                Uri media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                // A null row URI or a null stream each throws, so the failure
                                // result is sent instead of a false success.
                                Uri u = cr.insert(media, ct);
                                if (u != null) {
                                    OutputStream os = activity.getContentResolver().openOutputStream(u);
                                    if (os != null) {
                                        try {
                                            os.write(jpeg);
                                        } catch (Throwable error) {
                                            try {
                                                throw error;
                                            } catch (Throwable rethrown) {
                                                // If the write fails, the stream is closed with the
                                                // original error kept as the primary one, and that
                                                // error then goes on to the catch-all.
                                                CloseableKt.closeFinally(os, error);
                                                throw rethrown;
                                            }
                                        }
                                        os.close();
                                        // Reuses the values object to send only is_pending=0,
                                        // which publishes the finished image.
                                        ct.clear();
                                        ct.put("is_pending", Integer.valueOf(0));
                                        activity.getContentResolver().update(u, ct, null, null);
                                    } else {
                                        throw new IllegalStateException("no stream");
                                    }
                                } else {
                                    throw new IllegalStateException("no uri");
                                }
                            } else {
                                // If the folder cannot be created, opening the file stream fails
                                // and the save error result is sent.
                                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RayTraceMe");
                                dir.mkdirs();
                                File out = new File(dir, fileName);
                                int copy = 1;
                                // Pick "name (n).jpg" until no file with that name exists
                                while (out.exists()) {
                                    // Example: with "sunset.jpg" taken, the base is "sunset", so
                                    // the loop tries "sunset (1).jpg" and then "sunset (2).jpg". A
                                    // name without a dot keeps all its text as the base, and the
                                    // suffix is always .jpg whatever the original extension.
                                    int dot = fileName.lastIndexOf('.', fileName.length() - 1);
                                    String base; if (dot == -1)
                                        base = fileName; else {
                                        base = fileName.substring(0, dot);
                                    }
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(base);
                                    sb.append(" (");
                                    sb.append(copy);
                                    sb.append(").jpg");
                                    out = new File(dir, sb.toString());
                                    ++copy;
                                }
                                // Canonical paths resolve ".." and links, so a name such as
                                // "../x.jpg" that ends up outside RayTraceMe is refused before any
                                // byte is written.
                                if (!isInsideDir(dir, out)) {
                                    throw new IllegalStateException("invalid file name");
                                }
                                FileOutputStream f = new FileOutputStream(out);
                                try {
                                    f.write(jpeg);
                                } catch (Throwable error) {
                                    try {
                                        throw(error);
                                    } catch (Throwable rethrown) {
                                        CloseableKt.closeFinally(f, error);
                                        throw rethrown;
                                    }
                                }
                                f.close();
                                // Asks the media scanner to index the new file so galleries can
                                // list it; with a null listener, completion is not awaited.
                                MediaScannerConnection.scanFile(activity, new String[] { out.getPath() }, new String[] { "image/jpeg" }, null);
                            }
                            // Both branches reach this line only after a full write; the reply
                            // names the folder relative to shared storage.
                            activity.sendResult(requestCode, true, new JSONObject().put("saved", true).put("folder", "Pictures/RayTraceMe"));
                            return;
                        } catch (Throwable error) {
                        }
                        // Any failure above (decoding, inserting, writing or the path check) ends
                        // here with one generic save error; the cause is not passed on.
                        activity.sendResult(requestCode, false, new JSONObject().put("code", "save").put("message", "Couldn't save it. Check your phone has space and try again."));
                        return;
                    }
                default:
                    {
                        Uploader uploader = (Uploader) first;
                        TransportContext transportContext = (TransportContext) second;
                        Runnable runnable = (Runnable) target;
                        // The uploader's guard is cast to EventStore for the runGuarded calls
                        // below.
                        Guard guard = uploader.guard;
                        try {
                            EventCleaner cleaner = uploader.eventCleaner;
                            // A kind 6 WorkerTask removes events older than their time to live
                            // before the upload decision is made.
                            WorkerTask cleanup = new WorkerTask(6, cleaner);
                            ((EventStore) guard).runGuarded(cleanup);
                            // A null NetworkInfo means there is no active network; only a
                            // connected one leads to an immediate upload with the current attempt
                            // number.
                            NetworkInfo networkInfo = ((ConnectivityManager) uploader.context.getSystemService("connectivity")).getActiveNetworkInfo();
                            if (networkInfo != null && networkInfo.isConnected()) {
                                uploader.upload(transportContext, requestCode);
                            } else {
                                // With no connection, the upload is recorded for later under the
                                // guard, keeping the same attempt number.
                                DeferredUpload deferred = new DeferredUpload(uploader, transportContext, requestCode);
                                ((EventStore) guard).runGuarded(deferred);
                            }
                        } catch (GuardException e) {
                            WorkScheduler scheduler = uploader.scheduler;
                            // When a guarded step throws GuardException, the context is scheduled
                            // again with the attempt raised by one; for example, attempt 2 becomes
                            // 3.
                            requestCode++;
                            scheduler.schedule(transportContext, requestCode, false);
                        } finally {
                            // The completion runnable runs whether the upload was sent, deferred
                            // or interrupted by an exception.
                            runnable.run();
                        }
                        return;
                    }
            }
        } catch (Throwable error) {
            // Rethrows without wrapping, so checked errors such as JSONException from building
            // results reach the caller of run() with no throws clause.
            throw sneakyThrow(error);
        }
    }

    /**
     * Returns true only when the file's canonical path lies strictly below the folder's. The added
     * separator stops a sibling such as RayTraceMe2 from matching, and the folder itself does not
     * match.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base + File.separator);
    }

    // Rethrows any throwable without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
