/*
 * Tests photo picking on the start and fit selection screens, and the PhotoPicker helpers. pick
 * reads the picker intent a screen opened and checks its action. It then serves a 40x30 PNG at a
 * content URI and feeds the result back. assertPhoto checks which screen opened next and that the
 * file named by its extra decodes 40 pixels wide, so the whole picked image was copied. Which
 * picker opens depends on whether any activity resolves ACTION_PICK for images, and the write
 * permission is granted or requested first. The camera tests use the file that
 * PhotoPicker.getLastCameraFile reports.
 */
package com.renmelix.naturephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.renmelix.naturephotoeditor.activity.NatureCrop;
import com.renmelix.naturephotoeditor.activity.NatureStart;
import com.renmelix.naturephotoeditor.fitphoto.FitRatioActivity;
import com.renmelix.naturephotoeditor.fitphoto.FitSelActivity;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import unnamed.PhotoPicker;

@RunWith(RobolectricTestRunner.class)
public class PickerTest
{
    @Before
    public void forgetFileProviderRoots()
    {
        // FileProvider keeps its roots in a static map, and each test has its own data directory
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Solid red PNG bytes of the given size, used as the picked, captured and decoded images.
     */
    static byte[] png(int w, int h)
    {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static File write(File file, byte[] bytes) throws Exception
    {
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(bytes);
        }
        return file;
    }

    private static void grant()
    {
        // Grants the permission the screens check before they open a picker or the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Checks the picker the activity opened, answers it with a 40x30 PNG and returns what opened next. */
    private static Intent pick(Activity activity, String action)
    {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, picker.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver shadow serves this stream when the screen opens the URI.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(40, 30)));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertPhoto(Intent next, Class<?> screen, String extra)
    {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Bitmap photo = BitmapFactory.decodeFile(Uri.parse(next.getStringExtra(extra)).getPath());
        assertEquals(40, photo.getWidth());
    }

    @Test
    public void galleryPickOpensCrop()
    {
        grant();
        // A gallery that resolves image picks makes the start screen use ACTION_PICK. With none,
        // as in the next test, it uses ACTION_OPEN_DOCUMENT.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        NatureStart start = Robolectric.buildActivity(NatureStart.class).setup().get();
        start.findViewById(R.id.ivOpenGallery).performClick();
        assertPhoto(pick(start, Intent.ACTION_PICK), NatureCrop.class, "uri_img");
    }

    @Test
    public void deniedThenGrantedOpensDocumentsWithoutGallery()
    {
        NatureStart start = Robolectric.buildActivity(NatureStart.class).setup().get();
        start.findViewById(R.id.ivOpenGallery).performClick();
        // what opens is Android's permission request, not a picker
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(start).getNextStartedActivity().getAction());
        // The request carries code 102, and the result delivered below must carry the same code.
        assertEquals(102, shadowOf(start).getLastRequestedPermission().requestCode);

        grant();
        // The permission is granted in the shadow before the result arrives, so the permission
        // state agrees with the granted result.
        start.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertPhoto(pick(start, Intent.ACTION_OPEN_DOCUMENT), NatureCrop.class, "uri_img");
    }

    @Test
    public void cameraHandsItsFileToCrop() throws Exception
    {
        grant();
        NatureStart start = Robolectric.buildActivity(NatureStart.class).setup().get();
        start.findViewById(R.id.ivOpenCamera).performClick();
        Intent camera = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture target is a content URI from the app's own FileProvider authority rather
        // than a raw file path.
        assertEquals("com.renmelix.naturephotoeditor.provider",
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        // A cancelled capture deletes its empty file.
        shadowOf(start).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(PhotoPicker.getLastCameraFile(start).exists());
        // A camera would write into the reported file; here the test writes it, and an OK result
        // then hands that file's URI to crop.
        File file = write(PhotoPicker.getLastCameraFile(start), png(40, 30));
        shadowOf(start).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(start).getNextStartedActivity();
        assertEquals(Uri.fromFile(file).toString(), crop.getStringExtra("uri_img"));
    }

    @Test
    public void fitSelectionOpensFitScreen()
    {
        grant();
        FitSelActivity sel = Robolectric.buildActivity(FitSelActivity.class).setup().get();
        sel.findViewById(R.id.ivOpenGallery).performClick();
        assertPhoto(pick(sel, Intent.ACTION_OPEN_DOCUMENT), FitRatioActivity.class, "uri_select_img");
    }

    @Test
    public void emptyOrCancelledCaptureOpensNothing()
    {
        grant();
        FitSelActivity sel = Robolectric.buildActivity(FitSelActivity.class).setup().get();
        sel.findViewById(R.id.ivOpenCamera).performClick();
        Intent camera = shadowOf(sel).getNextStartedActivityForResult().intent;
        File file = PhotoPicker.getLastCameraFile(sel);
        // Clears the started intents so the empty-file case below can be checked for starting
        // nothing.
        shadowOf(sel).clearNextStartedActivities();

        // The file exists but is still empty, so an OK result is treated as no capture.
        shadowOf(sel).receiveResult(camera, Activity.RESULT_OK, null);
        assertNull(shadowOf(sel).getNextStartedActivity());
        shadowOf(sel).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(file.exists());
    }

    @Test
    public void decodeKeepsWithinBoundOrGivesNull() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        File photo = write(new File(ctx.getCacheDir(), "p.png"), png(400, 200));
        // A 400x200 photo under a 100x100 bound comes back 100x50. Under 99x99 it comes back 50
        // wide rather than 99, so the result is not scaled to fill the bound exactly.
        assertEquals(50, PhotoPicker.decodeFile(ctx, new int[]{100, 100}, photo.getPath()).getHeight());
        assertEquals(50, PhotoPicker.decodeFile(ctx, new int[]{99, 99}, photo.getPath()).getWidth());

        File junk = write(new File(ctx.getCacheDir(), "junk.jpg"), "not a photo".getBytes());
        // Bytes that are not an image, and an asset path that does not exist, both give null
        // rather than throwing.
        assertNull(PhotoPicker.decodeFile(ctx, new int[]{100, 100}, junk.getPath()));
        assertNull(PhotoPicker.decodeAsset(ctx, new int[]{100, 100}, "bg/missing.jpg"));
    }

    @Test
    public void cropWithMaskKeepsOpaquePart()
    {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.setPixel(2, 1, Color.BLUE);
        // The mask's top row is opaque black, and its bottom row stays fully transparent as
        // created.
        Bitmap mask = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        mask.setPixel(0, 0, Color.BLACK);
        mask.setPixel(1, 0, Color.BLACK);

        // The mask is laid on the bitmap at offset (1, 1). Piece (0, 0) takes bitmap (1, 1), which
        // is red, and piece (1, 0) takes bitmap (2, 1), which is blue. Piece (0, 1) lies under a
        // transparent mask pixel and comes out with alpha 0.
        Bitmap piece = PhotoPicker.cropWithMask(bitmap, mask, 1, 1);
        assertEquals(Color.RED, piece.getPixel(0, 0));
        assertEquals(Color.BLUE, piece.getPixel(1, 0));
        assertEquals(0, Color.alpha(piece.getPixel(0, 1)));
    }
}
