/*
 * Holds the untouched originalBitmap and a mutable ARGB copy, workingBitmap, that the view
 * displays. Touches are mapped through the inverse image matrix into bitmap pixels. Mode 0 ignores
 * touch, mode 1 erases along a stroke, mode 2 flood-clears a tapped region, and any other mode
 * restores from the original. Strokes are committed to history on finger up and taps at once, and
 * addEntry drops any redo tail and updates undoRedoListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The erase screen's photo: an ImageView showing a working copy of the loaded photo, fitted into
 * the view. The eraser clears and restore paints the original back along a stroke, the automatic
 * eraser clears the tapped colour region; all in the bitmap's pixels. Each finished stroke or tap
 * is an entry in history, replayed by applyHistory for undo and redo.
 */
public class EraseView extends ImageView
{
    /**
     * Told after each new history entry whether undo and redo have anything to do.
     */
    public interface UndoRedoListener
    {
        void setUndoEnabled(boolean enabled);

        void setRedoEnabled(boolean enabled);
    }

    /**
     * One stroke (eraser, restore) or tap (automatic eraser) in bitmap coordinates.
     */
    public static class Entry
    {
        public final int mode;
        public final float x;
        public final float y;
        public final float width;
        /**
         * The path starts as a zero-length segment so that a touch without movement still draws a
         * round dot.
         */
        public final Path path = new Path();

        public Entry(int mode, float x, float y, float width)
        {
            this.mode = mode;
            this.x = x;
            this.y = y;
            this.width = width;
            path.moveTo(x, y);
            path.lineTo(x, y);
        }
    }

    public Bitmap originalBitmap;
    public List<Entry> history = new ArrayList<>();
    /**
     * currentIndex is the last applied entry, and −1 means none. Entries after it are the redo
     * tail.
     */
    public int currentIndex = -1;
    public UndoRedoListener undoRedoListener;
    /**
     * brushSize is in view pixels. Strokes convert it to bitmap pixels when they start.
     */
    public int brushSize = 40;

    private Bitmap workingBitmap;
    private int mode;
    private boolean touchEnabled;
    /**
     * The brush point sits this many view pixels above the finger.
     */
    private int offset = 100;
    /**
     * The flood fill's per-channel colour distance limit, from 0 to 255.
     */
    private int tolerance = 30;
    private Entry stroke;
    private float brushX;
    private float brushY;
    private final Paint brushPaint = new Paint();

    public EraseView(Context context, Bitmap bitmap)
    {
        super(context);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(2);
        brushPaint.setColor(Color.RED);
        originalBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        // A fresh mutable ARGB_8888 copy is made each time, so drawing never touches the bitmap
        // passed in. With alpha on, cleared pixels show as transparent.
        workingBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        workingBitmap.setHasAlpha(true);
        super.setImageBitmap(workingBitmap);
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setTouchEnabled(boolean touchEnabled)
    {
        this.touchEnabled = touchEnabled;
    }

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public Bitmap getFinalBitmap()
    {
        return workingBitmap;
    }

    public void applyHistory()
    {
        // Entries are drawn onto workingBitmap as it stands. A replay from scratch therefore needs
        // setImageBitmap first, which supplies a fresh copy.
        for (int i = 0; i <= currentIndex; i++)
        {
            draw(history.get(i));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!touchEnabled || mode == 0)
        {
            // Returning false while disabled or in mode 0 leaves the events to the views
            // underneath.
            return false;
        }
        // The brush sits offset view pixels above the finger; the image matrix fits the bitmap
        // into the view, so its inverse takes the brush point to the bitmap's pixels.
        brushX = event.getX();
        brushY = event.getY() - offset;
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {brushX, brushY};
        inverse.mapPoints(point);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                if (mode == 2)
                {
                    // A tap outside the bitmap makes no entry, since the fill would index pixels
                    // that do not exist.
                    if (point[0] >= 0 && point[1] >= 0 && point[0] < workingBitmap.getWidth()
                            && point[1] < workingBitmap.getHeight())
                    {
                        Entry tap = new Entry(mode, point[0], point[1], 0);
                        draw(tap);
                        addEntry(tap);
                    }
                } else
                {
                    // mapRadius turns the brush size into bitmap pixels. If the bitmap is shown at
                    // half size, a 40-pixel brush becomes an 80-pixel stroke.
                    stroke = new Entry(mode, point[0], point[1], inverse.mapRadius(brushSize));
                    draw(stroke);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null)
                {
                    stroke.path.lineTo(point[0], point[1]);
                    draw(stroke);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stroke != null)
                {
                    Entry finished = stroke;
                    stroke = null;
                    // stroke is cleared before addEntry, so onDraw stops drawing the brush circle
                    // once the finger lifts.
                    addEntry(finished);
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (stroke != null)
        {
            // The circle is drawn in view coordinates with a radius of half brushSize, matching
            // the stroke width on screen.
            canvas.drawCircle(brushX, brushY, brushSize / 2f, brushPaint);
        }
    }

    private void addEntry(Entry entry)
    {
        // A new entry drops the redo tail. With 5 entries and currentIndex 2 after two undos,
        // entries 3 and 4 go, the new one becomes entry 3 and currentIndex becomes 3.
        history.subList(currentIndex + 1, history.size()).clear();
        history.add(entry);
        currentIndex++;
        // undoRedoListener is called without a null check, so it must be set before the first
        // stroke or tap is committed.
        undoRedoListener.setUndoEnabled(true);
        undoRedoListener.setRedoEnabled(false);
    }

    private void draw(Entry entry)
    {
        if (entry.mode == 2)
        {
            // The coordinates are truncated to whole pixels. The bounds check on touch down keeps
            // them inside the bitmap.
            clearRegion((int) entry.x, (int) entry.y);
            return;
        }
        // Without anti-aliasing a stroke leaves no faint rim for the automatic eraser and Next's
        // crop to keep.
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(entry.width);
        if (entry.mode == 1)
        {
            // CLEAR sets the pixels under the stroke to fully transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else
        {
            // The shader reads originalBitmap at the same coordinates, and SRC replaces the
            // working pixels with it. Restore therefore matches only while the working copy has
            // the original's size.
            paint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        new Canvas(workingBitmap).drawPath(entry.path, paint);
    }

    /**
     * Flood fill: clears the pixel at x, y and every pixel joined to it whose colour is within
     * the tolerance of it.
     */
    private void clearRegion(int x, int y)
    {
        int width = workingBitmap.getWidth();
        int height = workingBitmap.getHeight();
        int[] pixels = new int[width * height];
        workingBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Every candidate is compared with this seed colour, not with its neighbour, so the fill
        // cannot drift gradually across a colour gradient.
        int seed = pixels[y * width + x];
        // push clears a pixel at the moment it stacks it, so each pixel is stacked at most once
        // and width × height entries are enough.
        int[] stack = new int[width * height];
        int size = push(pixels, stack, 0, y * width + x, seed);
        while (size > 0)
        {
            int index = stack[--size];
            // The column check stops the left and right steps from wrapping onto the next row. The
            // index tests bound the top and bottom rows.
            int px = index % width;
            if (px > 0)
            {
                size = push(pixels, stack, size, index - 1, seed);
            }
            if (px < width - 1)
            {
                size = push(pixels, stack, size, index + 1, seed);
            }
            if (index >= width)
            {
                size = push(pixels, stack, size, index - width, seed);
            }
            if (index < width * (height - 1))
            {
                size = push(pixels, stack, size, index + width, seed);
            }
        }
        workingBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private int push(int[] pixels, int[] stack, int size, int index, int seed)
    {
        int pixel = pixels[index];
        // A cleared or already transparent pixel fails the alpha test. This marks it as visited,
        // and tapping a transparent pixel clears nothing. With a tolerance of 30 and a seed red of
        // 200, a red of 230 joins the region and 231 does not.
        if (Color.alpha(pixel) != 0
                && Math.abs(Color.red(pixel) - Color.red(seed)) <= tolerance
                && Math.abs(Color.green(pixel) - Color.green(seed)) <= tolerance
                && Math.abs(Color.blue(pixel) - Color.blue(seed)) <= tolerance)
        {
            pixels[index] = 0;
            stack[size++] = index;
        }
        return size;
    }
}
