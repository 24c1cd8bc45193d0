/*
 * Checks the save command posted through the bridge. On the current SDK the picture goes through
 * MediaStore into Pictures/RayTraceMe. On SDK 28 the activity first asks for
 * WRITE_EXTERNAL_STORAGE with request code 42 and writes the file itself only after the result.
 * That path finds a free name, uses a default name for a blank one, and refuses paths that leave
 * the folder. Each reply comes back as one script, read through BridgeTest.only.
 */
package com.fenvabex.raytraceme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

/** Saving a picture. The picture goes under the key the code reads it from. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    static final String PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * A real 2×2 JPEG made with ImageIO, so the bytes read back can be compared exactly.
     */
    static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    static String save(String name, String data) throws Exception {
        return new JSONObject().put("cmd", "save").put("rid", 8).put("name", name).put("", data).toString();
    }

    static JSONObject saveReply(MainActivity activity, String name, String data) throws Exception {
        return BridgeTest.only(Host.post(activity, save(name, data)));
    }

    @After
    public void restoreSdk() {
        // SDK_INT is a static field that the SDK 28 tests overwrite; setting it back to 35 keeps
        // that change out of later tests in the same JVM.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    @Test
    public void savesThroughMediaStoreIntoTheAppsPicturesFolder() throws Exception {
        MainActivity activity = Host.start();
        byte[] jpeg = jpeg();
        JSONObject reply = saveReply(activity, "shot.jpg", Base64.encodeToString(jpeg, 0));
        assertTrue(reply.getBoolean("saved"));
        assertEquals("Pictures/RayTraceMe", reply.getString("folder"));

        ContentResolver resolver = activity.getContentResolver();
        try (Cursor saved = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals("shot.jpg", saved.getString(saved.getColumnIndexOrThrow("_display_name")));
            assertTrue(saved.getString(saved.getColumnIndexOrThrow("relative_path")).startsWith("Pictures/RayTraceMe"));
            // is_pending must be back to 0, so the entry is finished and visible once saved is
            // reported.
            assertEquals(0, saved.getInt(saved.getColumnIndexOrThrow("is_pending")));
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getLong(0));
            try (InputStream in = resolver.openInputStream(uri)) {
                assertArrayEquals(jpeg, in.readAllBytes());
            }
        }
        // Data that is not a picture, here the text a, is answered with error code save rather
        // than saved.
        assertEquals("save", saveReply(activity, "a.jpg", "a").getString("code"));
    }

    @Test
    public void beforeApi29TheFileIsWrittenAfterThePermissionWithAFreeName() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        MainActivity activity = Host.start();
        byte[] jpeg = jpeg();
        String data = Base64.encodeToString(jpeg, 0);
        // No reply comes yet, because the save waits on the permission request made with code 42.
        assertTrue(Host.post(activity, save("shot.jpg", data)).isEmpty());
        assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // The grant result 0 is PERMISSION_GRANTED; it must resume the waiting save, which then
        // answers saved.
        activity.onRequestPermissionsResult(42, new String[]{PERMISSION}, new int[]{0});
        assertTrue(BridgeTest.only(Host.scripts(activity)).getBoolean("saved"));
        assertTrue(saveReply(activity, "shot.jpg", data).getBoolean("saved"));
        assertTrue(saveReply(activity, "shot.jpg", data).getBoolean("saved"));
        assertTrue(saveReply(activity, " ", data).getBoolean("saved"));

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RayTraceMe");
        assertArrayEquals(jpeg, Files.readAllBytes(new File(dir, "shot.jpg").toPath()));
        // Saving shot.jpg twice more gives shot (1).jpg and shot (2).jpg instead of overwriting
        // the first file.
        assertTrue(new File(dir, "shot (1).jpg").exists());
        assertTrue(new File(dir, "shot (2).jpg").exists());
        // A blank name falls back to RayTraceMe.jpg.
        assertTrue(new File(dir, "RayTraceMe.jpg").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dir, "shot (2).jpg").getPath()));

        // A name that climbs out of the folder is refused with code save, and no file appears in
        // the parent.
        assertEquals("save", saveReply(activity, "../out.jpg", data).getString("code"));
        assertFalse(new File(dir.getParentFile(), "out.jpg").exists());
        for (File file : dir.listFiles()) {
            file.delete();
        }
        // With a plain file where the folder should be, the save cannot make its directory and
        // must answer save.
        assertTrue(dir.delete() && dir.createNewFile());
        assertEquals("save", saveReply(activity, "shot.jpg", data).getString("code"));
    }

    @Test
    public void beforeApi29ARefusedPermissionAnswersDenied() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        MainActivity activity = Host.start();
        Host.post(activity, save("shot.jpg", Base64.encodeToString(jpeg(), 0)));
        // -1 is PERMISSION_DENIED, which must turn the waiting save into a denied reply.
        activity.onRequestPermissionsResult(42, new String[]{PERMISSION}, new int[]{-1});
        assertEquals("denied", BridgeTest.only(Host.scripts(activity)).getString("code"));
    }
}
