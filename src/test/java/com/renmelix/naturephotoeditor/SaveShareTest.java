/*
 * Covers the editor's save and preview menu items and the share screen they lead to. Saving shows
 * a loading dialog and writes the photo area as a JPEG into the external "Nature Photo Editor"
 * folder on a background step. It then broadcasts a media scan, stores the path in SavedPathHolder
 * and opens NatureShare. NatureShare reads that path and NatureEdit.previewBitmap from static
 * fields, so setUp resets them, along with FileProvider's root cache, before each test. openShare
 * seeds those fields directly, so share tests need no save.
 */
package com.renmelix.naturephotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.renmelix.naturephotoeditor.activity.NatureEdit;
import com.renmelix.naturephotoeditor.activity.NatureMain;
import com.renmelix.naturephotoeditor.activity.NaturePreview;
import com.renmelix.naturephotoeditor.activity.NatureShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import unnamed.SavedPathHolder;

/** The editor's save and preview, and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest
{
    /**
     * The one permission saving asks for, shared by the grants, the results and the request
     * assertion.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        // Static state left by an earlier test would otherwise make a missing save or preview look
        // like a success.
        SavedPathHolder.path = null;
        NatureEdit.previewBitmap = null;
        // SaveTask's background step runs inline; its onPostExecute still waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider caches its roots statically; each test has its own external storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    private static File writeJpeg(File file) throws Exception
    {
        // A solid 300x200 green JPEG, used both as the editor's input photo and as a saved file
        // for the share screen.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private NatureEdit openEditor() throws Exception
    {
        File photo = writeJpeg(new File(app.getCacheDir(), "photo.jpg"));
        Intent intent = new Intent(app, NatureEdit.class).setData(Uri.fromFile(photo));
        NatureEdit edit = Robolectric.buildActivity(NatureEdit.class, intent).setup().get();
        // Runs the work already due after setup, so the editor has its photo before the first
        // click.
        waitFor(0);
        return edit;
    }

    /** Runs the main looper on for that long, then whatever is due (SaveTask's onPostExecute). */
    private static void waitFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveWritesRlPhotoAsJpegAndOpensShareWithItsPath() throws Exception
    {
        shadowOf(app).grantPermissions(WRITE);
        NatureEdit edit = openEditor();
        View rlPhoto = edit.findViewById(R.id.rlPhoto);

        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // The loading dialog shows at once, before any file is written.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // After 2.9 s of looper time the save has still not finished, and by 3 s it has, which
        // pins down when the result posts.
        waitFor(2900);
        assertNull(SavedPathHolder.path);
        waitFor(100);

        File saved = new File(SavedPathHolder.path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Nature Photo Editor"), saved.getParentFile());
        // The name must be eight digits, an underscore, six digits and the .jpeg extension.
        assertTrue(saved.getName(), saved.getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The JPEG has exactly rlPhoto's pixel size, so the whole photo area is what gets saved.
        assertEquals(rlPhoto.getWidth(), jpeg.getWidth());
        assertEquals(rlPhoto.getHeight(), jpeg.getHeight());
        assertFalse(loading.isShowing());

        // The first broadcast is the media scan for the saved file's URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(NatureShare.class.getName(), next.getComponent().getClassName());
        NatureShare share = Robolectric.buildActivity(NatureShare.class, next).setup().get();
        TextView location = share.findViewById(R.id.tvPhotoPath);
        // The share screen shows the path right after the "Location :" prefix, with no space
        // between.
        assertEquals("Location :" + saved.getPath(), location.getText().toString());
    }

    @Test
    public void saveThatCannotWriteToastsAndOpensNoShare() throws Exception
    {
        shadowOf(app).grantPermissions(WRITE);
        // A plain file where the folder should be: storage that takes no photo.
        new File(Environment.getExternalStorageDirectory(), "Nature Photo Editor").createNewFile();
        NatureEdit edit = openEditor();
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // 3 s covers the same delay as a successful save, so the failure toast has had time to
        // show.
        waitFor(3000);
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveWithoutPermissionAsksAndSavesOnlyAfterTheGrant() throws Exception
    {
        NatureEdit edit = openEditor();
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        ShadowActivity.PermissionsRequest request = shadowOf(edit).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertArrayEquals(WRITE, request.requestedPermissions);
        // No dialog yet: without the permission, saving waits for the request result.
        assertNull(ShadowDialog.getLatestDialog());

        // A denial ends the save.
        edit.onRequestPermissionsResult(102, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(3000);
        assertNull(SavedPathHolder.path);

        shadowOf(app).grantPermissions(WRITE);
        // After a grant, a result with the same code starts the save, which finishes within the
        // same 3 s.
        edit.onRequestPermissionsResult(102, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(3000);
        assertTrue(new File(SavedPathHolder.path).isFile());
        assertEquals(NatureShare.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    /** The share screen of a file saved in the app's folder. */
    private NatureShare openShare() throws Exception
    {
        File dir = new File(Environment.getExternalStorageDirectory(), "Nature Photo Editor");
        dir.mkdirs();
        // The file name follows the pattern a real save produces.
        File saved = writeJpeg(new File(dir, "20240101_120000.jpeg"));
        // NatureShare takes its image and path from these static fields, so the activity is built
        // with no intent.
        NatureEdit.previewBitmap = BitmapFactory.decodeFile(saved.getPath());
        SavedPathHolder.path = saved.getPath();
        return Robolectric.buildActivity(NatureShare.class).setup().get();
    }

    private static void assertSendsSavedFile(Intent send) throws Exception
    {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content scheme shows the file is shared through the provider rather than as a file
        // URI. Reading it back must give the saved file's exact bytes.
        assertEquals("content", uri.getScheme());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri))
        {
            assertArrayEquals(Files.readAllBytes(new File(SavedPathHolder.path).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void shareButtonsSendTheSavedFileThroughTheProvider() throws Exception
    {
        NatureShare share = openShare();
        share.findViewById(R.id.ivMore).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The More button wraps the send intent in a chooser, so the inner EXTRA_INTENT is the one
        // checked.
        assertSendsSavedFile(chooser.getParcelableExtra(Intent.EXTRA_INTENT));

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // An activity that accepts image sends is registered for that package. Activity checking
        // makes any unresolved start throw, so the direct button can only succeed through this
        // filter.
        pm.addIntentFilterForActivity(whatsapp, filter);
        shadowOf(app).checkActivities(true);

        share.findViewById(R.id.ivWa).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertSendsSavedFile(sent);
    }

    @Test
    public void missingAppShowsItsToastAndHomeReturnsToMain() throws Exception
    {
        NatureShare share = openShare();
        shadowOf(app).checkActivities(true);
        // With no app registered for its package, the button only toasts and starts nothing.
        share.findViewById(R.id.ivFb).performClick();
        assertEquals("Facebook doesn't installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.ivHome).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(NatureMain.class.getName(), home.getComponent().getClassName());
        // Home returns to NatureMain with CLEAR_TOP set and finishes the share screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(share.isFinishing());
    }

    @Test
    public void previewShowsTheCaptureAndBackClosesIt() throws Exception
    {
        NatureEdit edit = openEditor();
        shadowOf(edit).clickMenuItem(R.id.menu_preview);
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(NaturePreview.class.getName(), next.getComponent().getClassName());

        NaturePreview preview = Robolectric.buildActivity(NaturePreview.class, next).setup().get();
        ImageView photo = preview.findViewById(R.id.ivShowPhoto);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The preview shows the very bitmap instance the editor stored in
        // NatureEdit.previewBitmap.
        assertSame(NatureEdit.previewBitmap, shown);

        preview.findViewById(R.id.ic_back).performClick();
        assertTrue(preview.isFinishing());
    }
}
