/*
 * Robolectric tests of the album screen. Each test writes files into the app's folder on external
 * storage and opens the screen. They check that JPEGs appear newest first, that other files are
 * left out, that tapping an item opens the preview with that photo in NatureEdit.previewBitmap,
 * and that back closes the screen.
 */
package com.renmelix.naturephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.naturephotoeditor.activity.NatureAlbum;
import com.renmelix.naturephotoeditor.activity.NatureEdit;
import com.renmelix.naturephotoeditor.activity.NaturePreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The album lists the saved photos. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest
{
    private static File folder()
    {
        // mkdirs makes sure the folder exists before any file is written into it.
        File dir = new File(Environment.getExternalStorageDirectory(), "Nature Photo Editor");
        dir.mkdirs();
        return dir;
    }

    private static void writeJpeg(String name, int color, long modified) throws Exception
    {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder(), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The timestamp is set after writing, because writing would otherwise stamp the file with
        // the current time and lose the intended order.
        file.setLastModified(modified);
    }

    private static NatureAlbum openAlbum()
    {
        NatureAlbum album = Robolectric.buildActivity(NatureAlbum.class).setup().get();
        // The album may load on posted main-thread work, so the looper is drained before any view
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    /** Red or blue: the colours the two photos are told apart by. */
    private static boolean isRed(Bitmap bitmap)
    {
        // Only the centre pixel is compared, and only red against blue, because JPEG compression
        // shifts exact colours.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > Color.blue(pixel);
    }

    @Test
    public void gridShowsPhotosNewestFirstAndTapOpensPreview() throws Exception
    {
        // Name order is the reverse of date order.
        writeJpeg("a.jpg", Color.BLUE, 1_600_000_000_000L);
        // Both .jpg and .jpeg files are written. The later timestamp belongs to the red b.jpeg, so
        // it must come first.
        writeJpeg("b.jpeg", Color.RED, 1_700_000_000_000L);
        NatureAlbum album = openAlbum();

        RecyclerView grid = album.findViewById(R.id.rvAlbum);
        // Checking the child count needs the grid laid out, which setup and the idle call provide.
        assertEquals(2, grid.getChildCount());
        assertEquals(View.GONE, album.findViewById(R.id.tvEmpty).getVisibility());
        ImageView first = grid.getChildAt(0).findViewById(R.id.ivItem);
        ImageView second = grid.getChildAt(1).findViewById(R.id.ivItem);
        assertTrue(isRed(((BitmapDrawable) first.getDrawable()).getBitmap()));
        assertFalse(isRed(((BitmapDrawable) second.getDrawable()).getBitmap()));

        // This taps the second item, the older blue a.jpg, so the preview must receive the blue
        // 40-pixel-wide photo.
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(NaturePreview.class.getName(), next.getComponent().getClassName());
        // The preview gets the photo through a static field, not through the intent.
        assertFalse(isRed(NatureEdit.previewBitmap));
        assertEquals(40, NatureEdit.previewBitmap.getWidth());
    }

    @Test
    public void folderWithoutJpegsShowsTheMessageAndBackCloses() throws Exception
    {
        // A non-JPEG file in the folder must not be listed, so the folder still counts as empty.
        new File(folder(), "notes.txt").createNewFile();
        NatureAlbum album = openAlbum();

        RecyclerView grid = album.findViewById(R.id.rvAlbum);
        // The adapter's count is checked rather than the child count, so the result does not
        // depend on layout.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, album.findViewById(R.id.tvEmpty).getVisibility());

        album.findViewById(R.id.ivBack).performClick();
        assertTrue(album.isFinishing());
    }
}
