/*
 * Draws one sticker bitmap through a single matrix and turns touches into moves, scale-and-rotate
 * about the bitmap's centre, flips and removal. The matrix maps bitmap pixels to view coordinates.
 * corners(), the icon hit tests, getContentRect and onDraw all read it, so every change to it
 * moves the picture, frame and icons together. A touch down picks a mode, each move applies it,
 * and the up finishes a delete or flip. lastX and lastY carry each event's position to the next
 * one. A bitmap must be set before the view draws or is touched.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker or caption over the photo: a bitmap placed by a matrix inside a view that covers the
 * photo. Focusable is its selection: only then it draws its frame and four corner icons, delete
 * (red, top left), edit (blue, top right), flip (green, bottom left) and scale (orange, bottom
 * right). Dragging the body moves it, dragging the scale icon scales and rotates it about its
 * centre, a tap on delete removes it from its parent and a tap on flip mirrors it. A text sticker
 * also carries its text, colour, font, alignment and circle for the editor to reopen.
 */
public class StickerView extends View
{
    /**
     * Gesture modes chosen on touch down and kept until the up or a cancel.
     */
    private static final int NONE = 0, MOVE = 1, SCALE = 2, DELETE = 3, FLIP = 4;
    private static final int[] ICON_COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00};

    public boolean selected;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Serves both as the drawn icon radius and as the hit radius for icon taps, so what the user
     * sees is what they can touch.
     */
    private final float radius;
    /**
     * Set while a first bitmap still waits to be centred because the view has no size yet;
     * onSizeChanged finishes the job.
     */
    private boolean centre;
    private boolean flipped;
    /**
     * True only between selecting the sticker and its next touch down, so that down cannot hit
     * icons the user has not seen yet.
     */
    private boolean justSelected;
    private int mode;
    private float lastX, lastY, centreX, centreY, startDistance, startAngle;
    private String text = "";
    private String color;
    private String font;
    private int align;
    private int circle;

    /**
     * Text and image stickers look and move alike; the editor tells them apart by getText().
     */
    public StickerView(Context context, boolean isText)
    {
        super(context);
        radius = ScreenUtils.dpToPx(context, 12);
        paint.setStrokeWidth(ScreenUtils.dpToPx(context, 1));
    }

    /**
     * first places the bitmap centred at its own size (once the view has a size); otherwise the
     * new bitmap takes the old one's place, centred on the same point.
     */
    public void setBitmap(Bitmap bitmap, boolean first)
    {
        if (!first)
        {
            // The shift is applied in bitmap coordinates, before the existing scale and rotation,
            // so the new bitmap's centre lands where the old one's was. Example: old 200x100 and
            // new 100x100 gives preTranslate(50, 0), which maps the new centre (50, 50) to (100,
            // 50), the old centre.
            matrix.preTranslate((this.bitmap.getWidth() - bitmap.getWidth()) / 2f, (this.bitmap.getHeight() - bitmap.getHeight()) / 2f);
        }
        this.bitmap = bitmap;
        centre = first;
        // Before layout getWidth() is 0, so centring is left to onSizeChanged.
        if (centre && getWidth() > 0)
        {
            placeCentre();
        }
        invalidate();
    }

    private void placeCentre()
    {
        // setTranslate discards any earlier scale and rotation. Example: a 400x300 view and a
        // 100x50 bitmap give translate(150, 125).
        matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        centre = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Runs only for a first bitmap set before the view had a size. Later size changes keep the
        // user's placement.
        if (centre)
        {
            placeCentre();
        }
    }

    /**
     * The editor selects a sticker on the touch down before the sticker sees it: the icons of a
     * sticker selected by this very touch are not on screen yet, so they count from the next.
     */
    @Override
    public void setFocusable(boolean focusable)
    {
        // True only on a change from not focusable to focusable. Setting it again while already
        // selected leaves it false.
        justSelected = focusable && !isFocusable();
        super.setFocusable(focusable);
        invalidate();
    }

    public void setEdit(boolean edit)
    {
        selected = edit;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public String getColor()
    {
        return color;
    }

    public void setFont(String font)
    {
        this.font = font;
    }

    public String getFont()
    {
        return font;
    }

    public void setAlign(int align)
    {
        this.align = align;
    }

    public int getAlign()
    {
        return align;
    }

    public void setCircle(int circle)
    {
        this.circle = circle;
    }

    public int getCircle()
    {
        return circle;
    }

    /**
     * The bitmap's corners in the view: top left, top right, bottom left, bottom right.
     */
    private float[] corners()
    {
        float[] points = {0, 0, bitmap.getWidth(), 0, 0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private boolean isOnCorner(int corner, int x, int y)
    {
        float[] points = corners();
        // The corner is mapped through the matrix, so icon hits follow rotation and scale. The
        // test is inclusive: a touch exactly radius pixels away still hits.
        return Math.hypot(x - points[corner * 2], y - points[corner * 2 + 1]) <= radius;
    }

    public boolean isOnDeleteIcon(int x, int y)
    {
        return isOnCorner(0, x, y);
    }

    public boolean isOnEditIcon(int x, int y)
    {
        return isOnCorner(1, x, y);
    }

    public boolean isOnFlipIcon(int x, int y)
    {
        return isOnCorner(2, x, y);
    }

    public boolean isOnScaleIcon(int x, int y)
    {
        return isOnCorner(3, x, y);
    }

    public Rect getContentRect()
    {
        // This is the axis-aligned bounding box of the transformed bitmap, rounded outward. For a
        // rotated sticker it also covers the empty triangles around the picture, and touches there
        // still move it.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        Rect rect = new Rect();
        bounds.roundOut(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();
        // The flip is applied after the matrix, in bitmap space, mirroring about the bitmap's own
        // centre. corners() never sees it, so the frame and icons keep their places.
        canvas.concat(matrix);
        if (flipped)
        {
            canvas.scale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();

        // The frame and icons show only while the view is focusable. setFocusable invalidates, so
        // they appear and disappear at once.
        if (isFocusable())
        {
            float[] points = corners();
            paint.setColor(Color.WHITE);
            // The corner array is in the order TL, TR, BL, BR, so the lines go TL, TR, BR, BL and
            // back to TL to close the outline.
            canvas.drawLine(points[0], points[1], points[2], points[3], paint);
            canvas.drawLine(points[2], points[3], points[6], points[7], paint);
            canvas.drawLine(points[6], points[7], points[4], points[5], paint);
            canvas.drawLine(points[4], points[5], points[0], points[1], paint);
            for (int i = 0; i < 4; i++)
            {
                paint.setColor(ICON_COLORS[i]);
                canvas.drawCircle(points[i * 2], points[i * 2 + 1], radius, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Icons count only for a sticker that was already selected before this touch.
                // justSelected is used up here, so the next touch down sees the icons.
                boolean icons = isFocusable() && !justSelected;
                justSelected = false;
                int px = (int) x;
                int py = (int) y;
                // The order decides overlaps on a small sticker: delete wins over scale, then
                // edit, then flip, and the body comes last.
                if (icons && isOnDeleteIcon(px, py))
                {
                    mode = DELETE;
                } else if (icons && isOnScaleIcon(px, py))
                {
                    mode = SCALE;
                    // The centre, starting distance, starting angle and matrix are all captured
                    // once at touch down. Every move then works from this one fixed reference.
                    float[] middle = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(middle);
                    centreX = middle[0];
                    centreY = middle[1];
                    startDistance = (float) Math.hypot(x - centreX, y - centreY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centreY, x - centreX));
                    // Each move restarts from this copy, so scale and angle are absolute from the
                    // touch down and rounding does not build up. Example: a start 100 px from the
                    // centre at 0° and a finger now 150 px away at 90° gives scale 1.5 and a 90°
                    // turn.
                    startMatrix.set(matrix);
                } else if (icons && isOnEditIcon(px, py))
                {
                    // The editor opens its text or colour panel for this icon.
                    mode = NONE;
                } else if (icons && isOnFlipIcon(px, py))
                {
                    mode = FLIP;
                } else if (getContentRect().contains(px, py))
                {
                    // Moves use lastX and lastY, which the tail of this method sets on the down,
                    // so the first move is measured from the touch-down point.
                    mode = MOVE;
                } else
                {
                    // Returning false on the down declines the whole gesture, so the touch can
                    // reach the views beneath this one.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE)
                {
                    // Adding after the matrix shifts the sticker in view pixels, whatever its
                    // scale or rotation.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE)
                {
                    float scale = (float) Math.hypot(x - centreX, y - centreY) / startDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - centreY, x - centreX));
                    // Scaling comes before rotation, both about the same fixed centre, so the
                    // centre stays put while the corner follows the finger.
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, centreX, centreY);
                    matrix.postRotate(angle - startAngle, centreX, centreY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Delete and flip act only on the up, whatever the finger did in between. The
                // parent is cast to ViewGroup, so the sticker must sit in one.
                if (mode == DELETE)
                {
                    ((ViewGroup) getParent()).removeView(this);
                } else if (mode == FLIP)
                {
                    flipped = !flipped;
                    invalidate();
                }
                mode = NONE;
                break;
            default:
                // A cancel or any other action also clears the mode, so a later move does nothing
                // until a new down.
                mode = NONE;
        }
        // Stored for every handled event, the down included, as the base for the next move.
        lastX = x;
        lastY = y;
        return true;
    }
}
