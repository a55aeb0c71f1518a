/*
 * Robolectric tests of the editor's effects. They cover tapping a filter thumbnail, the blur round
 * trip through the erase screen, the adjust slider's level for each mode, and BlurUtils.blur on a
 * hard black-to-white edge. Each test opens a fresh 60x40 green editor after setting the static
 * frameMode.
 */
package com.renmelix.naturephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.SeekBar;

import com.renmelix.naturephotoeditor.activity.NatureEdit;
import com.renmelix.naturephotoeditor.activity.NatureEraseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import unnamed.BlurUtils;

/** The editor's filters, adjust levels and blur round trip, and BlurUtils. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest
{
    private NatureEdit edit;

    @Before
    public void setUp() throws Exception
    {
        // As an earlier editor that sent the filters to its frame leaves it.
        NatureEdit.frameMode = 1;
        // frameMode is static, so it is set before opening for the editor to start with it.
        edit = Editor.open(60, 40, Color.GREEN);
    }

    private Bitmap shown()
    {
        // This reads the bitmap actually on screen, so tests can check identity and not only
        // content.
        return ((BitmapDrawable) edit.editedPhotoView.getDrawable()).getBitmap();
    }

    @Test
    public void filterTapSetsFilterAndShowsNewBitmap()
    {
        Bitmap before = shown();
        // The tap switches the shared recycler to the filter list. The idle lets it rebind before
        // positions are looked up.
        edit.findViewById(R.id.ivNatEffect).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The adapter identity shows which list the recycler is now showing.
        assertSame(edit.editorAdapter, edit.mainRecycler.getAdapter());
        assertTrue(edit.assetNames[1].startsWith("filters/nat_filter_"));
        // Position 1 is tapped because position 0 starts unmarked, which lets the test check that
        // the marking moved.
        edit.mainRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(edit.assetNames[1], edit.filterName);
        // Filtering produces a new bitmap object rather than changing the old one in place.
        assertNotSame(before, shown());
        // The lookup image filters/filter_NN.png of the tapped nat_filter_NN.jpg is in the group.
        GPUImageLookupFilter lookup = (GPUImageLookupFilter)
                ((GPUImageFilterGroup) NatureEdit.gpuView.getFilter()).getFilters().get(0);
        // The lookup table is the group's first filter and is 512 pixels wide.
        assertEquals(512, lookup.getBitmap().getWidth());
        int yellow = edit.getColor(R.color.yellow);
        // The tapped thumbnail gets the yellow background, and position 0 is cleared to
        // transparent.
        assertEquals(yellow, ((ColorDrawable) edit.mainRecycler
                .findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) edit.mainRecycler
                .findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
    }

    @Test
    public void blurRoundTripShowsEraseResult()
    {
        // The blur button opens the erase screen with fromEdit set, so erase returns a result
        // instead of starting a new editor.
        edit.findViewById(R.id.ivNatBlur).performClick();
        Intent started = shadowOf(edit).getNextStartedActivity();
        assertEquals(NatureEraseActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("fromEdit", false));

        // This stands for what the erase screen leaves in its static field before reporting OK.
        Bitmap erased = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        NatureEraseActivity.currentBitmap = erased;
        shadowOf(edit).receiveResult(started, Activity.RESULT_OK, null);

        // assertSame checks that the editor shows and keeps the exact object from the erase
        // screen.
        assertSame(erased, shown());
        assertSame(erased, edit.previewSourceBitmap);
    }

    @Test
    public void sliderSetsTheLevelOfEachAdjustMode()
    {
        SeekBar.OnSeekBarChangeListener listener =
                shadowOf(edit.intensitySeekBar).getOnSeekBarChangeListener();
        // Giving each mode the progress mode + 1 makes every level different, so a mode writing
        // the wrong field would fail.
        for (int mode = 1; mode <= 7; mode++)
        {
            edit.adjustMode = mode;
            // fromUser true follows the path a real drag takes. Only this path stores a level.
            listener.onProgressChanged(edit.intensitySeekBar, mode + 1, true);
        }
        assertEquals(2, edit.exposureLevel);
        assertEquals(3, edit.contrastLevel);
        assertEquals(4, edit.sharpenLevel);
        assertEquals(5, edit.highlightLevel);
        assertEquals(6, edit.shadowLevel);
        assertEquals(7, edit.temperatureLevel);
        assertEquals(8, edit.vignetteLevel);
        // The last call, vignette at 8, decides the slider position and the shown text, as
        // updateSliderValue sets both.
        assertEquals(8, edit.intensitySeekBar.getProgress());
        assertEquals("8", edit.sliderValueView.getText().toString());

        // A change made by the code (not the user) leaves the level alone.
        listener.onProgressChanged(edit.intensitySeekBar, 12, false);
        assertEquals(8, edit.vignetteLevel);
    }

    @Test
    public void blurSmoothsAnEdgeIntoANewBitmap()
    {
        // A 20x10 image, black in columns 0 to 9 and white in columns 10 to 19. Every row is the
        // same, so any vertical blur leaves the columns unchanged.
        Bitmap source = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        for (int y = 0; y < 10; y++)
        {
            for (int x = 10; x < 20; x++)
            {
                source.setPixel(x, y, Color.WHITE);
            }
        }
        // Radius 2 averages over a 5-column window.
        Bitmap blurred = BlurUtils.blur(source, 2);

        assertNotSame(source, blurred);
        assertTrue(blurred.isMutable());
        assertEquals(Bitmap.Config.ARGB_8888, blurred.getConfig());
        // Columns 7..11 around column 9 hold 3 black and 2 white pixels: 2/5 of 255.
        assertEquals(Color.rgb(102, 102, 102), blurred.getPixel(9, 5));
        // Columns 8 to 12 around column 10 hold 2 black and 3 white pixels: 3/5 of 255 is 153.
        assertEquals(Color.rgb(153, 153, 153), blurred.getPixel(10, 0));
        // Every column within 2 of column 0 is black, and every column within 2 of column 19 is
        // white, so the edges keep their colours however the window is clipped.
        assertEquals(Color.BLACK, blurred.getPixel(0, 9));
        assertEquals(Color.WHITE, blurred.getPixel(19, 0));
        // The source still has its original pixel, so blur writes only to the new bitmap.
        assertEquals(Color.BLACK, source.getPixel(9, 5));
    }
}
