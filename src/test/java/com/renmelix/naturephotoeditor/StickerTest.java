/*
 * Exercises the editor's asset lists and what their items add to the photo, driving a real
 * NatureEdit through clicks and synthetic touches. pick opens a list with a button and taps an
 * item, and touch replays a gesture through the activity's dispatchTouchEvent. After each step,
 * idle drains the main looper so posted work settles before the asserts. Selection is read from a
 * sticker's isFocusable, and list marks are read from each item view's background colour.
 */
package com.renmelix.naturephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renmelix.naturephotoeditor.activity.NatureEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ItemAdapter;
import unnamed.StickerView;

/** Backgrounds, overlays, stickers and captions on the editor's photo. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest
{
    /**
     * Rebuilt by setUp before every test, so stickers and selections never carry over between
     * tests.
     */
    private NatureEdit edit;

    @Before
    public void setUp() throws Exception
    {
        edit = Editor.open(300, 200, Color.BLUE);
    }

    private void idle()
    {
        // Runs everything queued on the main looper; clicks and touches post work, so asserts made
        // right after them need this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a list with its button and taps its item; returns the item's path. */
    private String pick(int button, int position)
    {
        // A button of 0 means the list already showing is used, and no button is pressed.
        if (button != 0)
        {
            edit.findViewById(button).performClick();
            idle();
        }
        // findViewHolderForAdapterPosition gives null for a position that isn't laid out, so only
        // items on screen can be picked.
        edit.mainRecycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // The path is read from the editor's assetNames at that position after the tap has run.
        return edit.assetNames[position];
    }

    private int mark(int position)
    {
        // Casts to ColorDrawable, so an item with any other kind of background fails here; the
        // tests expect yellow on the marked item and transparent on the others.
        return ((ColorDrawable) edit.mainRecycler.findViewHolderForAdapterPosition(position)
                .itemView.getBackground()).getColor();
    }

    private StickerView addSticker()
    {
        pick(R.id.ivNatStickers, 0);
        // The sticker just added is the last child of photoLayout, the top one.
        return (StickerView) edit.photoLayout.getChildAt(edit.photoLayout.getChildCount() - 1);
    }

    /** A touch through the editor at points in the view's coordinates: down, moves, up. */
    private void touch(View in, int... xy)
    {
        int[] at = new int[2];
        // Points are given relative to the view; adding its window location turns them into the
        // window coordinates that dispatchTouchEvent uses.
        in.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Runs one step past the pairs. With six numbers, i = 0 sends DOWN at the first point, 2
        // and 4 send MOVEs to the second and third points, and 6 sends UP, which j clamps back to
        // the last point at index 4. Event times step by i milliseconds.
        for (int i = 0; i <= xy.length; i += 2)
        {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int j = Math.min(i, xy.length - 2);
            edit.dispatchTouchEvent(MotionEvent.obtain(now, now + i, action, xy[j] + at[0], xy[j + 1] + at[1], 0));
        }
        idle();
    }

    @Test
    public void backgroundTapSetsTheFrame()
    {
        assertTrue(edit.mainRecycler.getAdapter() instanceof ItemAdapter);
        // Before any tap, the frame already shows the first background.
        assertEquals("bg/nature_bg_01.jpg", edit.framePhotoView.getTag());

        String path = pick(0, 1);
        assertTrue(path.startsWith("bg/nature_bg_"));
        assertEquals(path, edit.framePhotoView.getTag());
        assertEquals(1, edit.backgroundIndex);
        // The tapped item is marked yellow, and the mark on the previous item is cleared.
        assertEquals(edit.getColor(R.color.yellow), mark(1));
        assertEquals(Color.TRANSPARENT, mark(0));

        // ivNatAdjust shows the same list again.
        assertEquals(path, pick(R.id.ivNatAdjust, 1));
    }

    @Test
    public void overlayTapAddsImageAndSecondTapRemovesIt()
    {
        int before = edit.photoLayout.getChildCount();
        String path = pick(R.id.ivNatEmoji, 0);
        assertTrue(path.startsWith("nature/nature_stick_"));
        assertTrue(edit.photoLayout.findViewWithTag(path) instanceof ImageView);
        assertEquals(before + 1, edit.photoLayout.getChildCount());

        // The overlay list comes back with the overlay marked, and a second tap removes it.
        edit.findViewById(R.id.ivNatEmoji).performClick();
        idle();
        assertEquals(edit.getColor(R.color.yellow), mark(0));
        // Taps the overlay list that is already open, without pressing a button.
        pick(0, 0);
        assertNull(edit.photoLayout.findViewWithTag(path));
        assertEquals(before, edit.photoLayout.getChildCount());
    }

    @Test
    public void stickerAndCaptionTapsAddStickerViews()
    {
        StickerView sticker = addSticker();
        assertTrue(((String) sticker.getTag()).startsWith("stickers/nature_sticker_"));
        assertEquals("", sticker.getText());

        String path = pick(R.id.ivNatSicker, 0);
        assertTrue(path.startsWith("texts/nature_text_"));
        StickerView caption = (StickerView) edit.photoLayout.findViewWithTag(path);
        assertNotNull(caption);
        // Added stickers are centred at half the screen width, and none is selected yet.
        Rect rect = caption.getContentRect();
        // A delta of 1 allows for integer rounding of the halves.
        assertEquals(caption.getWidth() / 2, rect.centerX(), 1);
        // The larger side of the sticker's content is half of screenWidth.
        assertEquals(edit.screenWidth / 2, Math.max(rect.width(), rect.height()), 1);
        assertFalse(caption.isFocusable());
    }

    @Test
    public void tapSelectsOneStickerAndEmptyTapClearsSelection()
    {
        StickerView first = addSticker();
        Rect rect = first.getContentRect();
        // Drag the first one left by half its width, out from under the second.
        touch(first, rect.centerX(), rect.centerY(), rect.centerX() - rect.width() / 4,
                rect.centerY(), rect.centerX() - rect.width() / 2, rect.centerY());
        assertEquals(rect.left - rect.width() / 2, first.getContentRect().left, 1);
        assertTrue(first.isFocusable());

        StickerView second = addSticker();
        // Where both lie, the top one takes the tap.
        touch(second, rect.left + rect.width() / 4, rect.centerY());
        assertTrue(second.isFocusable());
        assertFalse(first.isFocusable());
        assertSame(second, edit.photoLayout.getChildAt(edit.photoLayout.getChildCount() - 1));

        // Two pixels inside the first sticker's moved left edge lies under the first sticker only.
        touch(first, first.getContentRect().left + 2, rect.centerY());
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());

        // A touch beside both stickers drags the photo and clears the selection.
        touch(first, rect.right + 40, rect.centerY(), rect.right + 50, rect.centerY() + 5);
        assertFalse(first.isFocusable());
        assertFalse(second.isFocusable());
        assertEquals(10, edit.editedPhotoView.getTranslationX(), 0);
        assertEquals(5, edit.editedPhotoView.getTranslationY(), 0);
    }

    @Test
    public void scaleIconGrowsAndDeleteIconRemovesOnlyASelectedSticker()
    {
        StickerView sticker = addSticker();
        Rect rect = sticker.getContentRect();

        // On an unselected sticker the delete corner is just part of the body: it selects.
        touch(sticker, rect.left + 1, rect.top + 1);
        assertTrue(sticker.isFocusable());
        assertSame(edit.photoLayout, sticker.getParent());

        // Dragging the scale corner half as far again from the centre makes it half as big again.
        touch(sticker, rect.right, rect.bottom,
                rect.right + rect.width() / 4, rect.bottom + rect.height() / 4);
        Rect grown = sticker.getContentRect();
        assertEquals(rect.width() * 1.5, grown.width(), 4);
        assertEquals(rect.centerX(), grown.centerX(), 1);
        assertTrue(sticker.isFocusable());

        // The sticker is selected now, so the same top-left corner acts as its delete icon and
        // detaches it from photoLayout.
        touch(sticker, grown.left + 1, grown.top + 1);
        assertNull(sticker.getParent());
    }
}
