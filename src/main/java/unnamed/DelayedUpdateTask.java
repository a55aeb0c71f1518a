/*
 * Finishes the fit screen's loading: it marks the photo as loaded, applies a square 1:1 ratio and
 * hides the loading view.
 */
package unnamed;

import android.view.View;

import com.renmelix.naturephotoeditor.fitphoto.FitRatioActivity;

/**
 * Runs once the fit screen's photo is in place: unlocks the buttons, sets the square box and
 * hides the loading view.
 */
public class DelayedUpdateTask implements Runnable
{
    private FitRatioActivity activity;

    public DelayedUpdateTask(FitRatioActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // imageLoaded is set before onRatioSelected runs, so that call already sees the photo as
        // loaded.
        activity.imageLoaded = true;
        activity.onRatioSelected(new AspectRatio(1, 1));
        activity.loadingView.setVisibility(View.GONE);
    }
}
