/*
 * Test helper that writes a one-colour JPEG of the given size and opens the editor on its file:
 * URI. It runs the full create-to-resume setup, makes the window visible so views get laid out,
 * and drains the main looper so posted loading work is done before the test looks at the screen.
 */
package com.renmelix.naturephotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.renmelix.naturephotoeditor.activity.NatureEdit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Opens the editor as the erase screen does: its data is the file: URI of a photo, here a JPEG of
 * one colour.
 */
final class Editor
{
    static NatureEdit open(int width, int height, int color) throws Exception
    {
        // The file name is fixed, so each call overwrites the previous photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NatureEdit.class).setData(Uri.fromFile(photo));
        // visible() attaches the window, so views get real sizes and the editor's image views can
        // be measured.
        NatureEdit edit = Robolectric.buildActivity(NatureEdit.class, intent).setup().visible().get();
        // Without this idle, work the editor posted during startup would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }
}
