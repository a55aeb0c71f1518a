/*
 * Returns a view's position in its window, one axis per call.
 */
package unnamed;

import android.view.View;

/**
 * A view's left and top in its window, to bring a touch event's coordinates into the view.
 */
public class ViewUtils
{
    public static int getOffsetX(View view)
    {
        int[] location = new int[2];
        // Each getter allocates its own array and queries the position again, so the X and Y calls
        // are independent.
        view.getLocationInWindow(location);
        return location[0];
    }

    public static int getOffsetY(View view)
    {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
