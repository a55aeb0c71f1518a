/*
 * Pinch-zooms and drags the view it is attached to by changing that view's scale and translation.
 * Positions are taken after the view's own matrix is applied, so the view moving or growing under
 * the finger does not feed back into the next delta. lastX, lastY and lastDistance carry state
 * from one event to the next: the down and pointer-down events set them, and move events both read
 * and update them. Every event is consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Zoom tool of the erase screen: two fingers pinch to scale the view it is set on, one finger
 * drags it. Touches are measured in the parent's coordinates, so moving the view doesn't move
 * the touch points.
 */
public class ZoomTouchListener implements View.OnTouchListener
{
    private float lastX;
    private float lastY;
    private float lastDistance;

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // The event is copied, so the transform below does not alter the event the view system
        // still owns.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        // The view's matrix holds its translation and scale. Example: at scale 2, a finger that
        // moves 15, 5 in view coordinates moves 30, 10 here.
        parentEvent.transform(view.getMatrix());
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = parentEvent.getX(0);
                lastY = parentEvent.getY(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch base is set when the second finger lands, so the first move after it
                // scales relative to this spread.
                lastDistance = distance(parentEvent);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = parentEvent.getX(stays);
                lastY = parentEvent.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                // With two or more fingers only pointers 0 and 1 count, and the drag pauses. Each
                // move multiplies the scale by the spread ratio: 100 to 200 px doubles it.
                if (event.getPointerCount() > 1)
                {
                    float distance = distance(parentEvent);
                    // Ratios multiply from move to move, so the total scale is the final spread
                    // over the first one, whatever the steps in between.
                    view.setScaleX(view.getScaleX() * distance / lastDistance);
                    view.setScaleY(view.getScaleY() * distance / lastDistance);
                    lastDistance = distance;
                } else
                {
                    // The delta is measured in the transformed positions, so it matches how far
                    // the finger moved on screen at any scale.
                    view.setTranslationX(view.getTranslationX() + parentEvent.getX(0) - lastX);
                    view.setTranslationY(view.getTranslationY() + parentEvent.getY(0) - lastY);
                    lastX = parentEvent.getX(0);
                    lastY = parentEvent.getY(0);
                }
                break;
        }
        // The copy came from obtain, so it is recycled on every path out of the switch.
        parentEvent.recycle();
        return true;
    }

    private float distance(MotionEvent event)
    {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
