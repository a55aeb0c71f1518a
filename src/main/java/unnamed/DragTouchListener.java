/*
 * Moves a view by the raw finger delta for one pointer and scales it by the change in finger
 * spacing for two. The last pointer id and raw position are kept between events.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the photo and the overlay images: one finger drags the view, two fingers pinch-scale it
 * about its centre.
 */
public class DragTouchListener implements View.OnTouchListener
{
    private int pointerId;
    private float lastX, lastY, startSpacing, startScale;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_POINTER_DOWN:
                // The spacing is measured in the view, so it is scaled back to screen pixels.
                startSpacing = spacing(event) * v.getScaleX();
                startScale = v.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1)
                {
                    // The current spacing is converted back to screen pixels the same way, so the
                    // ratio is not skewed by the scale already applied.
                    float scale = startScale * spacing(event) * v.getScaleX() / startSpacing;
                    v.setScaleX(scale);
                    // Like setScaleX, this sets the vertical scale to the same value, so the view
                    // scales uniformly.
                    v.setScaleY(scale);
                } else if (event.getPointerId(0) == pointerId)
                {
                    // Raw coordinates stay put while the view moves under the finger.
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                }
                break;
        }
        // These are updated on every event, so each move's delta is measured from the event before
        // it.
        pointerId = event.getPointerId(0);
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    private float spacing(MotionEvent event)
    {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
