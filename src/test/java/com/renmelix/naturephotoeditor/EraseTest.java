/*
 * Robolectric tests of the erase screen. Each test writes a 100x100 photo, blue with a red square
 * from 20 to 79, into temp_image/profile.jpg, sets the static currentBitmap to the photo's top
 * half, and opens the screen. The tests drive the manual eraser with its raised brush point,
 * restore, the automatic eraser that clears a colour region, undo and redo, Next in both its
 * editor-start and result forms, and zoom. Touches are given in bitmap pixels and mapped through
 * the view's image matrix.
 */
package com.renmelix.naturephotoeditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.renmelix.naturephotoeditor.activity.NatureEdit;
import com.renmelix.naturephotoeditor.activity.NatureEraseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.EraseView;

/** The erase screen's tools, undo/redo and Next on a photo with a blue frame round red. */
@RunWith(RobolectricTestRunner.class)
public class EraseTest
{
    private NatureEraseActivity activity;
    private EraseView view;

    /** Writes a 100x100 photo (blue, red square 20..79) as the pick chain does, opens the screen. */
    private void open(Intent intent) throws Exception
    {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(20, 20, 80, 80, red);
        Context app = RuntimeEnvironment.getApplication();
        // PNG bytes keep the colours exact; the screen decodes whatever the file holds.
        try (FileOutputStream out = new FileOutputStream(new File(app.getDir("temp_image", Context.MODE_PRIVATE), "profile.jpg")))
        {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // What the editor hands on of its image: here the photo's top half.
        NatureEraseActivity.currentBitmap = Bitmap.createBitmap(photo, 0, 0, 100, 50);
        // The intent is null for the normal path, or carries fromEdit for the path that returns a
        // result.
        activity = Robolectric.buildActivity(NatureEraseActivity.class, intent).setup().get();
        // idleFor lets delayed posted setup finish before eraseView is taken and touched.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        view = activity.eraseView;
    }

    /** A touch whose brush point (offset above the finger) falls on bitmap pixel x, y. */
    private void touch(int action, float x, float y)
    {
        float[] point = {x, y};
        // The image matrix takes bitmap pixels to view coordinates, so the test does not depend on
        // how the photo is fitted.
        view.getImageMatrix().mapPoints(point);
        // The offset is added to y because the brush acts that far above the finger. The brush
        // point then lands exactly on pixel x, y.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1] + view.getOffset(), 0));
    }

    private void stroke()
    {
        // A horizontal stroke along row 50 from x 30 to x 70, inside the red square.
        touch(MotionEvent.ACTION_DOWN, 30, 50);
        touch(MotionEvent.ACTION_MOVE, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 70, 50);
        touch(MotionEvent.ACTION_UP, 70, 50);
    }

    private void tapFrame()
    {
        // This selects the automatic eraser before the tap. The tap at 10, 10 lands in the blue
        // frame.
        activity.autoEraseLayout.performClick();
        // Both points are in the blue frame, so the automatic eraser clears the frame region.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
    }

    private int pixel(int x, int y)
    {
        // The final bitmap is the full 100x100 photo, not currentBitmap's 100x50 half.
        return view.getFinalBitmap().getPixel(x, y);
    }

    /** Undo and redo post from a worker thread and dismiss their dialog 500 ms later. */
    private void clickAndWait(View button) throws Exception
    {
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wait is at most 100 × 20 ms, 2 s. Real sleeps let the worker thread reach its timed
        // dismiss, and each idle runs what it posted to the main thread.
        for (int i = 0; i < 100 && dialog.isShowing(); i++)
        {
            // Sleeping is needed because the worker's delay runs in real time, which the looper
            // idle cannot skip.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eraserClearsUnderTheOffsetPointAndRestoreBringsItBack() throws Exception
    {
        open(null);
        stroke();
        // Every pixel must be fully clear or fully opaque, so the brush edge is hard.
        for (int i = 0; i < 100 * 100; i++)
        {
            int alpha = Color.alpha(pixel(i % 100, i / 100));
            assertTrue("a stroke leaves no faint rim", alpha == 0 || alpha == 255);
        }
        assertEquals(0, pixel(30, 50));
        assertEquals(0, pixel(50, 50));
        // Pixel 50, 35 is 15 rows above the stroke and outside the brush, so it stays red.
        assertEquals(Color.RED, pixel(50, 35));
        // The finger itself was offset pixels lower: nothing is erased there.
        assertEquals(Color.BLUE, pixel(50, 81));
        // A finished stroke becomes an undo step.
        assertTrue(activity.undoIcon.isEnabled());

        // Restore redraws the original photo under the same stroke, putting back what the eraser
        // removed.
        activity.restoreLayout.performClick();
        stroke();
        assertEquals(Color.RED, pixel(50, 50));
        assertEquals(Color.RED, pixel(30, 50));
        // Both strokes are kept in history. currentIndex is the last applied step, so 1 means both
        // are in effect.
        assertEquals(2, view.history.size());
        assertEquals(1, view.currentIndex);
    }

    @Test
    public void automaticEraserClearsTheColourRegionAndUndoRedoReplayIt() throws Exception
    {
        open(null);
        tapFrame();
        // The frame is cleared at corners and edges alike, so the whole connected blue region
        // goes.
        assertEquals(0, pixel(10, 10));
        assertEquals(0, pixel(95, 95));
        assertEquals(0, pixel(5, 50));
        // The square's own corners, 20,20 and 79,79, stay red, so the clearing stops at the colour
        // boundary.
        assertEquals(Color.RED, pixel(20, 20));
        assertEquals(Color.RED, pixel(79, 79));

        // Undo is triggered through its layout, redo through its icon; both lead to the same
        // handlers.
        clickAndWait(activity.undoLayout);
        assertEquals(Color.BLUE, pixel(10, 10));
        // -1 means no step is applied, so undo is disabled and redo enabled.
        assertEquals(-1, view.currentIndex);
        assertFalse(activity.undoIcon.isEnabled());
        assertTrue(activity.redoIcon.isEnabled());

        // Redo replays the automatic step on the original photo. The red square stays untouched.
        clickAndWait(activity.redoIcon);
        assertEquals(0, pixel(10, 10));
        assertEquals(Color.RED, pixel(50, 50));
        assertFalse(activity.redoIcon.isEnabled());
    }

    @Test
    public void nextCropsToTheKeptPixelsAndOpensTheEditor() throws Exception
    {
        open(null);
        tapFrame();
        activity.nextIcon.performClick();
        // Three seconds of looper time cover the save and the delayed start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        File crop = new File(activity.getCacheDir(), "CropImage1.jpg");
        Bitmap saved = BitmapFactory.decodeFile(crop.getPath());
        // The saved file is trimmed to the opaque pixels: the red square 20 to 79, 60x60.
        assertEquals(60, saved.getWidth());
        assertEquals(60, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(0, 0));
        assertEquals(Color.RED, saved.getPixel(59, 59));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NatureEdit.class.getName(), edit.getComponent().getClassName());
        // The editor receives the crop as a file: URI in its intent data, matching what
        // Editor.open sends.
        assertEquals(Uri.fromFile(crop), edit.getData());
    }

    @Test
    public void nextFromTheEditorReturnsTheCropAsResult() throws Exception
    {
        // fromEdit makes Next return its result to the caller instead of starting a new editor.
        open(new Intent(RuntimeEnvironment.getApplication(), NatureEraseActivity.class).putExtra("fromEdit", true));
        tapFrame();
        activity.nextIcon.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The trim applies to currentBitmap, the photo's top half. The red square's rows 20 to 49
        // give 60x30.
        assertEquals(60, NatureEraseActivity.currentBitmap.getWidth());
        assertEquals(30, NatureEraseActivity.currentBitmap.getHeight());
    }

    private static MotionEvent pinch(int action, float secondX)
    {
        // Two pointers with ids 0 and 1. Pointer 0 stays at 100, 100 and pointer 1 moves along the
        // same row.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[0].y = 100;
        at[1].x = secondX;
        at[1].y = 100;
        // The pointer count is 2 and the x and y precision are 1. The remaining fields are zero.
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void zoomPinchScalesAndDragMovesThePhotoArea() throws Exception
    {
        open(null);
        activity.zoomLayout.performClick();
        View area = activity.erasePhotoLayout;
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The pointer-down carries index 1 in its action bits, so the listener sees the second
        // finger land 100 px from the first.
        area.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        area.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 300));
        // The spread grew from 100 to 200, so the scale doubles on both axes.
        assertEquals(2f, area.getScaleX(), 0.01f);
        assertEquals(2f, area.getScaleY(), 0.01f);
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));

        // At scale 2 a finger moving 15, 5 in the area moves 30, 10 on screen, and so does the area.
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 115, 105, 0));
        assertEquals(30f, area.getTranslationX(), 0.01f);
        assertEquals(10f, area.getTranslationY(), 0.01f);
        // Zoom touches change only the layout's transform; the erase history stays empty.
        assertEquals(-1, view.currentIndex);
    }
}
