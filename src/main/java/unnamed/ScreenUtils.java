/*
 * Converts screen measures to whole pixels, using the context's current display metrics.
 */
package unnamed;

import android.content.Context;

/**
 * Screen measures in pixels.
 */
public class ScreenUtils
{
    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dp)
    {
        // The cast truncates toward zero: 12 dp at density 1.5 gives 18 px, and 1 dp at density
        // 0.75 gives 0 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
