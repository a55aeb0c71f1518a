/*
 * Rebuilds the fit screen's blurred background from currentBitmap using the bar's progress as the
 * radius. This happens only when the finger leaves the bar, so a drag costs one blur instead of
 * one per step.
 */
package unnamed;

import android.widget.SeekBar;

import com.renmelix.naturephotoeditor.fitphoto.FitRatioActivity;

/**
 * The fit screen's blur bar (sbblur): when the bar is let go, the blurred background is made
 * again from the current photo with the bar's value as the radius.
 */
public class BlurSeekListener implements SeekBar.OnSeekBarChangeListener
{
    private FitRatioActivity activity;

    public BlurSeekListener(FitRatioActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // At progress 0 the radius is 0, so the window is one pixel wide and the result is an
        // unblurred copy.
        activity.blurView.setImageBitmap(BlurUtils.blur(activity.currentBitmap, seekBar.getProgress()));
    }
}
