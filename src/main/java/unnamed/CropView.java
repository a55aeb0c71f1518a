/*
 * Fits a photo inside the view, keeping its proportions and centring it in image, and keeps a crop
 * rectangle that starts as the whole photo. A touch down picks a corner or the whole rectangle,
 * each move applies the finger's delta through drag, and lifting ends it. getCroppedBitmap
 * converts the rectangle back into the bitmap's pixels.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop screen's view: the photo fitted into the view with a crop rectangle over it. A drag
 * near a corner moves that corner, a drag inside moves the rectangle; it stays on the photo.
 */
public class CropView extends View
{
    private Bitmap bitmap;
    /** Where the photo is drawn, and the crop rectangle, in view pixels. */
    private final RectF image = new RectF(), crop = new RectF();
    /**
     * The handle size is 24dp in pixels. It sets the touch reach around each corner, the drawn
     * knob radius (a third of it) and, doubled, the smallest crop side.
     */
    private final float handle = ScreenUtils.dpToPx(getContext(), 24);
    private final Paint dim = new Paint(), frame = new Paint();
    /**
     * corner is −1 when no drag is active, 0 to 3 for a corner and 4 for the whole rectangle.
     */
    private int corner = -1;
    private float lastX, lastY;

    public CropView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dim.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(ScreenUtils.dpToPx(context, 2));
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        fit();
    }

    /**
     * The piece of the photo under the crop rectangle, in the photo's own pixels.
     */
    public Bitmap getCroppedBitmap()
    {
        // This relies on fit having run, so image holds the photo's on-screen size. A
        // 2000-pixel-wide bitmap shown 1000 pixels wide gives a scale of 2, so a crop starting 100
        // view pixels in begins at x = 200.
        float scale = bitmap.getWidth() / image.width();
        int x = Math.round((crop.left - image.left) * scale);
        int y = Math.round((crop.top - image.top) * scale);
        // The width and height are capped at what remains past x and y, so rounding can never
        // reach past the bitmap's edge in createBitmap.
        int w = Math.min(Math.round(crop.width() * scale), bitmap.getWidth() - x);
        int h = Math.min(Math.round(crop.height() * scale), bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // fit runs both here and in setBitmap because either can come first; until layout the
        // width is 0 and fit returns early.
        fit();
    }

    private void fit()
    {
        if (bitmap == null || getWidth() == 0)
        {
            return;
        }
        // The smaller scale fits the whole photo. For a 1080×1500 view and a 2000×1000 bitmap the
        // scale is min(0.54, 1.5) = 0.54, giving 1080×540 centred with a top of 480.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        image.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // Any refit resets the crop to the whole photo, discarding an earlier selection.
        crop.set(image);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bitmap == null)
        {
            return;
        }
        canvas.drawBitmap(bitmap, null, image, null);
        // These four rectangles dim the photo outside the crop: full-width bands above and below
        // it, then the side pieces between its top and bottom, so no area is dimmed twice.
        canvas.drawRect(image.left, image.top, image.right, crop.top, dim);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, dim);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, dim);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, dim);
        canvas.drawRect(crop, frame);
        for (int i = 0; i < 4; i++)
        {
            canvas.drawCircle(cornerX(i), cornerY(i), handle / 3, frame);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX(), y = event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A touch inside selects the whole rectangle. The loop then lets a corner within
                // one handle win over that, and the last matching corner wins when corners overlap
                // on a small crop.
                corner = crop.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++)
                {
                    if (Math.abs(x - cornerX(i)) < handle && Math.abs(y - cornerY(i)) < handle)
                    {
                        corner = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the drag. A move with corner −1 changes
                // nothing in drag.
                corner = -1;
        }
        // The position is stored after every event, so each move's delta is measured from the
        // previous event, not from the first touch.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Corners 0-3 are top-left, top-right, bottom-right, bottom-left; 4 moves the whole rectangle.
     * A corner stops at the photo's edge and two handles short of the opposite corner.
     */
    private void drag(float dx, float dy)
    {
        float min = 2 * handle;
        if (corner == 4)
        {
            // The whole-rectangle move clamps the shift so no side leaves the photo. With
            // crop.left 10 pixels right of image.left, a dx of −30 is cut to −10.
            crop.offset(Math.max(image.left - crop.left, Math.min(dx, image.right - crop.right)),
                    Math.max(image.top - crop.top, Math.min(dy, image.bottom - crop.bottom)));
        }
        if (corner == 0 || corner == 3)
        {
            // Corners 0 and 3 share the left edge, and corners 0 and 1 share the top. Each edge is
            // held between the photo's edge and 2 handles from the opposite edge, which is 144
            // pixels at density 3.
            crop.left = Math.max(image.left, Math.min(crop.left + dx, crop.right - min));
        }
        if (corner == 1 || corner == 2)
        {
            crop.right = Math.min(image.right, Math.max(crop.right + dx, crop.left + min));
        }
        if (corner == 0 || corner == 1)
        {
            crop.top = Math.max(image.top, Math.min(crop.top + dy, crop.bottom - min));
        }
        if (corner == 2 || corner == 3)
        {
            crop.bottom = Math.min(image.bottom, Math.max(crop.bottom + dy, crop.top + min));
        }
    }

    private float cornerX(int i)
    {
        return i == 0 || i == 3 ? crop.left : crop.right;
    }

    private float cornerY(int i)
    {
        return i < 2 ? crop.top : crop.bottom;
    }
}
