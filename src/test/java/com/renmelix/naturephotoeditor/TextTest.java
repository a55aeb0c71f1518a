/*
 * Drives the editor's text panel. It is opened with icText and filled by typing into editText and
 * choosing font, colour, alignment and circle. It is closed with the save or home menu item or the
 * back key. The helpers click buttons, tap textRecycler items, send menu items through
 * onOptionsItemSelected and tap photoLayout, draining the main looper after each step. New text
 * stickers are found as the last StickerView child of photoLayout.
 */
package com.renmelix.naturephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.renmelix.naturephotoeditor.activity.NatureEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.StickerView;

/** The editor's text panel adds and edits text stickers. */
@RunWith(RobolectricTestRunner.class)
public class TextTest
{
    private NatureEdit edit;

    @Before
    public void setUp() throws Exception
    {
        edit = Editor.open(300, 200, Color.BLUE);
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts only StickerView children, so other children of photoLayout never change the totals.
     */
    private List<StickerView> stickers()
    {
        List<StickerView> list = new ArrayList<>();
        for (int i = 0; i < edit.photoLayout.getChildCount(); i++)
        {
            if (edit.photoLayout.getChildAt(i) instanceof StickerView)
            {
                list.add((StickerView) edit.photoLayout.getChildAt(i));
            }
        }
        return list;
    }

    private void click(int id)
    {
        edit.findViewById(id).performClick();
        idle();
    }

    private void pickItem(int position)
    {
        edit.textRecycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void menu(int id)
    {
        edit.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /**
     * Down and up at the same point 50 ms apart, with no move, given in photoLayout's coordinates.
     */
    private void tap(int x, int y)
    {
        int[] at = new int[2];
        edit.photoLayout.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + at[0], y + at[1], 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + at[0], y + at[1], 0);
        edit.dispatchTouchEvent(down);
        edit.dispatchTouchEvent(up);
        idle();
    }

    /**
     * Picks font item 1 and colour item 2 and presses align and circle once each, then saves. The
     * tests expect alignment 2, circle 1 and colour #e60012 from these choices.
     */
    private StickerView addText(String text)
    {
        click(R.id.icText);
        edit.editText.setText(text);
        click(R.id.ivChangeFont);
        pickItem(1);
        click(R.id.ivChangeColor);
        pickItem(2);
        click(R.id.ivNatTxtAlign);
        click(R.id.ivNatCircle);
        menu(R.id.menu_save);
        return stickers().get(stickers().size() - 1);
    }

    @Test
    public void typingAndConfirmingAddsStyledTextSticker()
    {
        int before = stickers().size();
        StickerView sticker = addText("Hello");

        assertEquals(before + 1, stickers().size());
        assertEquals(View.GONE, edit.editTextLayout.getVisibility());
        assertEquals("text", sticker.getTag());
        assertEquals("Hello", sticker.getText());
        assertEquals(edit.fontNames[1], sticker.getFont());
        assertTrue(sticker.getFont().startsWith("fonts/"));
        assertEquals("#e60012", sticker.getColor());
        // Alignment starts at 1 (see emptyTextAddsNothing), so the one press in addText gives 2.
        assertEquals(2, sticker.getAlign());
        assertEquals(1, sticker.getCircle());
    }

    @Test
    public void editIconOpensStickerAndConfirmUpdatesIt()
    {
        StickerView sticker = addText("Hello");
        int count = stickers().size();
        Rect content = sticker.getContentRect();
        // Selecting the sticker first is what makes its edit icon hittable.
        tap(content.centerX(), content.centerY());
        assertTrue(sticker.isFocusable());

        int[] icon = null;
        // Scans photoLayout every 2 px for the first point that isOnEditIcon accepts. If none is
        // found, icon stays null and the tap below throws.
        for (int y = 0; y < edit.photoLayout.getHeight() && icon == null; y += 2)
        {
            for (int x = 0; x < edit.photoLayout.getWidth() && icon == null; x += 2)
            {
                if (sticker.isOnEditIcon(x, y))
                {
                    icon = new int[]{x, y};
                }
            }
        }
        tap(icon[0], icon[1]);

        assertEquals(View.VISIBLE, edit.editTextLayout.getVisibility());
        assertEquals("Hello", edit.editText.getText().toString());
        // The panel's align and circle buttons are loaded from the sticker being edited.
        assertEquals(2, edit.alignButton.getTag());
        assertEquals(1, edit.circleButton.getTag());
        edit.editText.setText("Bye");
        menu(R.id.menu_save);

        // Saving an edit changes the same sticker in place, adds none and keeps its colour.
        assertEquals(count, stickers().size());
        assertEquals("Bye", sticker.getText());
        assertEquals("#e60012", sticker.getColor());
    }

    @Test
    public void editConfirmedEmptyEndsAndNextTextIsNewAndCentred()
    {
        StickerView sticker = addText("Hello");
        Rect content = sticker.getContentRect();
        tap(content.centerX(), content.centerY());
        // A second tap on the now selected sticker opens it. Saving empty text then ends that edit
        // and leaves the sticker's text as it was.
        tap(content.centerX(), content.centerY());
        edit.editText.setText("");
        menu(R.id.menu_save);

        int count = stickers().size();
        click(R.id.icText);
        // The fresh panel's preview is centred again, so the earlier sticker's alignment isn't
        // carried over.
        assertEquals(Gravity.CENTER, edit.autofitText.getGravity());
        edit.editText.setText("Bye");
        menu(R.id.menu_save);
        assertEquals(count + 1, stickers().size());
        assertEquals("Hello", sticker.getText());
    }

    @Test
    public void emptyTextAddsNothing()
    {
        int before = stickers().size();
        click(R.id.icText);
        // The defaults the panel opens with.
        assertEquals("fonts/Comfortaa-Bold.ttf", edit.fontPath);
        assertEquals("#ffffff", edit.textColor);
        assertEquals(1, edit.alignButton.getTag());
        menu(R.id.menu_save);

        assertEquals(before, stickers().size());
        assertEquals(View.GONE, edit.editTextLayout.getVisibility());
    }

    @Test
    public void homeAndBackCloseThePanelWithoutAdding()
    {
        int before = stickers().size();
        click(R.id.icText);
        edit.editText.setText("Hello");
        // android.R.id.home is the action bar's up button.
        menu(android.R.id.home);
        assertEquals(View.GONE, edit.editTextLayout.getVisibility());

        click(R.id.icText);
        edit.editText.setText("Hello");
        // Calls onKeyDown directly rather than dispatching the key, so only the activity's own
        // handling is exercised.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, edit.editTextLayout.getVisibility());
        assertEquals(before, stickers().size());
        assertTrue(edit.previewMenuItem.isVisible());
    }
}
