/*
 * Drives the fit screen under Robolectric on a 200x100 photo whose two halves have different
 * colours, and checks ratio sizing, background and border choices, blur, and saving. Each test
 * opens the screen first, either through open or by building it itself. It then acts through click
 * and tap, which idle the main looper after every action so that posted layout and loading work
 * has run before any assertion. Saving tests make AsyncTask work run inline before the screen
 * opens, and read the written file back through SavedPathHolder. assertColor allows a per-channel
 * tolerance because scaling, blur and compression shift pixels slightly.
 */
package com.renmelix.naturephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.naturephotoeditor.activity.NatureShare;
import com.renmelix.naturephotoeditor.fitphoto.FitRatioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.SavedPathHolder;

/** The fit screen's ratio, background, border, blur and save. */
@RunWith(RobolectricTestRunner.class)
public class FitTest
{
    /**
     * Left-half colour. Its red (32) is far below RIGHT's red (200), so red alone tells a blurred
     * seam apart from either half.
     */
    private static final int LEFT = Color.rgb(32, 128, 64);
    private static final int RIGHT = Color.rgb(200, 60, 140);

    /**
     * Set by open and by tinyPhotoAndTinyBackgroundGrowToFit, and every helper acts on this
     * instance.
     */
    private FitRatioActivity fit;

    /** Writes a PNG whose left and right halves have the given colours. */
    private static Uri photo(String name, int left, int right) throws Exception
    {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The width of 200 splits the halves at x = 100: eraseColor fills everything with left,
        // then the loop repaints columns 100 to 199 with right.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int x = 100; x < 200; x++)
        {
            for (int y = 0; y < 100; y++)
            {
                bitmap.setPixel(x, y, right);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so only the screen's own processing can move these colours.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Opens the screen on a two-colour photo; loaded waits past the 100 + 500 ms posts. */
    private void open(boolean loaded) throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitRatioActivity.class)
                .putExtra("uri_select_img", photo("fit.png", LEFT, RIGHT).toString());
        fit = Robolectric.buildActivity(FitRatioActivity.class, intent).setup().visible().get();
        // With loaded false the delayed posts stay queued, which leaves the photo unloaded for
        // tapBeforeThePhotoLoadsOnlyToasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(loaded ? 700 : 0));
    }

    private void click(int id)
    {
        fit.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(RecyclerView list, int position)
    {
        // Scrolling and idling first lays out a view holder for the position, since
        // findViewHolderForAdapterPosition gives null for an item that is not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertColor(int expected, int actual)
    {
        // Each of red, green and blue must be within 23 of the expected value; on failure the
        // message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void ratioTapGivesTheBoxThatRatio() throws Exception
    {
        open(true);
        click(R.id.llRatio);
        // Each row holds the width part, the height part and the list position: position 8 gives
        // 16:9 and position 4 gives 9:16.
        int[][] ratios = {{16, 9, 8}, {9, 16, 4}};
        for (int[] ratio : ratios)
        {
            tap(fit.ratioList, ratio[2]);
            // The ints are multiplied before the float division keeps the fraction. A box 450 high
            // at 16:9 expects 450 * 16 / 9 = 800 wide, checked to within one pixel.
            float expected = fit.fitContainer.getHeight() * ratio[0] / (float) ratio[1];
            assertEquals(expected, fit.fitContainer.getWidth(), 1f);
        }
        // The other panels leave the box its size.
        int height = fit.fitContainer.getHeight();
        click(R.id.llBackground);
        click(R.id.llFitBorder);
        assertEquals(height, fit.fitContainer.getHeight());
    }

    @Test
    public void saveWritesColourBackgroundAndBorderAndOpensShare() throws Exception
    {
        // Runs the save's background step on the calling thread, so the file exists by the time
        // the click has idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open(true);
        click(R.id.llBackground);
        // Background item 7 paints the area around the photo, which the saved corner pixel (2, 2)
        // must show as yellow.
        tap(fit.backgroundList, 7);
        click(R.id.llFitBorder);
        tap(fit.colorList, 6);
        ((SeekBar) fit.findViewById(R.id.sbFitPadding)).setProgress(10);
        click(R.id.ivSave);

        Intent share = shadowOf(fit).getNextStartedActivity();
        assertEquals(NatureShare.class.getName(), share.getComponent().getClassName());
        assertEquals(fit.savedPath, SavedPathHolder.path);
        assertTrue(SavedPathHolder.path.contains("/Nature Photo Editor/"));
        Bitmap saved = BitmapFactory.decodeFile(SavedPathHolder.path);
        // The file has the box's own pixel width, so photo view coordinates map straight onto the
        // saved image.
        assertEquals(fit.fitContainer.getWidth(), saved.getWidth());
        View photo = fit.photoView;
        int y = photo.getTop() + photo.getHeight() / 2;
        assertColor(Color.YELLOW, saved.getPixel(2, 2));
        assertColor(Color.parseColor("#ff0099cc"), saved.getPixel(photo.getLeft() + 5, y));
        // A quarter of the way across the photo view lands in the photo's left half, so this pixel
        // must read as LEFT.
        assertColor(LEFT, saved.getPixel(photo.getLeft() + photo.getWidth() / 4, y));
    }

    @Test
    public void paddingBarWidensTheBorderAndNoneRemovesIt() throws Exception
    {
        open(true);
        click(R.id.llFitBorder);
        tap(fit.colorList, 1);
        // Choosing colour item 1 already gives a nonzero border before the bar moves.
        int frame = fit.photoView.getPaddingLeft();
        assertTrue(frame > 0);
        ((SeekBar) fit.findViewById(R.id.sbFitPadding)).setProgress(12);
        // Bar progress is in dp: 12 becomes 12 times the density in pixels, allowed one pixel for
        // rounding.
        assertEquals(12 * fit.getResources().getDisplayMetrics().density, fit.photoView.getPaddingLeft(), 1f);
        assertTrue(fit.photoView.getPaddingLeft() > frame);
        click(R.id.llNone);
        assertEquals(0, fit.photoView.getPaddingLeft());
    }

    @Test
    public void blurBarBlursThePhotoAndADrawableOrColourHidesIt() throws Exception
    {
        open(true);
        click(R.id.llBackground);
        tap(fit.backgroundList, 0);
        // Background item 0 is the blurred-photo mode and shows blurView.
        assertEquals(View.VISIBLE, fit.blurView.getVisibility());
        SeekBar bar = fit.findViewById(R.id.sbblur);
        bar.setProgress(10);
        // The blur is applied when tracking stops, so the listener is called by hand after the
        // progress is set.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Bitmap blurred = ((BitmapDrawable) fit.blurView.getDrawable()).getBitmap();
        // The blurred copy's centre sits on the seam between the halves, so its red must fall
        // between 52 and 180. The pixel 2 in from the left edge is far from the seam and stays
        // LEFT.
        int edge = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
        assertTrue(Color.red(edge) > Color.red(LEFT) + 20 && Color.red(edge) < Color.red(RIGHT) - 20);
        assertColor(LEFT, blurred.getPixel(2, blurred.getHeight() / 2));

        // Items 10 and 7 both replace the blur and hide blurView. Item 0 is tapped between them so
        // that the second hide starts from a visible blur.
        tap(fit.backgroundList, 10);
        assertEquals(View.GONE, fit.blurView.getVisibility());
        tap(fit.backgroundList, 0);
        tap(fit.backgroundList, 7);
        assertEquals(View.GONE, fit.blurView.getVisibility());
    }

    @Test
    public void galleryPhotoIsBlurredBehind() throws Exception
    {
        open(true);
        click(R.id.llBackground);
        // Starting from item 10, which hides blurView, means a visible blur after the pick can
        // only come from the gallery photo.
        tap(fit.backgroundList, 10);
        tap(fit.backgroundList, 1);
        Intent pick = shadowOf(fit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image is all blue, so its blur stays blue, while the foreground photo keeps
        // its own left colour.
        shadowOf(fit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo("bg.png", Color.BLUE, Color.BLUE)));
        assertEquals(View.VISIBLE, fit.blurView.getVisibility());

        SeekBar bar = fit.findViewById(R.id.sbblur);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Bitmap blurred = ((BitmapDrawable) fit.blurView.getDrawable()).getBitmap();
        assertColor(Color.BLUE, blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2));
        assertColor(LEFT, ((BitmapDrawable) fit.photoView.getDrawable()).getBitmap().getPixel(2, 2));
    }

    @Test
    public void saveThatCannotWriteToastsAndOpensNoShare() throws Exception
    {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A plain file takes the folder's name, so the save cannot create its directory and has to
        // fail.
        new File(Environment.getExternalStorageDirectory(), "Nature Photo Editor").createNewFile();
        open(true);
        click(R.id.ivSave);
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fit).getNextStartedActivity());
    }

    @Test
    public void tinyPhotoAndTinyBackgroundGrowToFit() throws Exception
    {
        File tiny = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tiny.png");
        try (FileOutputStream out = new FileOutputStream(tiny))
        {
            // A 4x3 photo is far below the 100-pixel width asserted below, so the screen has to
            // scale it up.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitRatioActivity.class)
                .putExtra("uri_select_img", Uri.fromFile(tiny).toString());
        fit = Robolectric.buildActivity(FitRatioActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(fit.currentBitmap.getWidth() > 100);

        click(R.id.llBackground);
        tap(fit.backgroundList, 1);
        // The same tiny file answers the background pick, and the blurred background must also
        // come out wider than 100 pixels.
        shadowOf(fit).receiveResult(shadowOf(fit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tiny)));
        assertTrue(((BitmapDrawable) fit.blurView.getDrawable()).getBitmap().getWidth() > 100);
    }

    @Test
    public void tapBeforeThePhotoLoadsOnlyToasts() throws Exception
    {
        // A save tapped while the loading posts are still queued must only warn and start nothing.
        open(false);
        click(R.id.ivSave);
        assertEquals("please wait image not load, It has large size!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fit).getNextStartedActivity());
    }
}
