/*
 * Turns the bar's progress into equal padding on all four sides of the photo view. The value is
 * converted from dp to pixels with ScreenUtils.dpToPx. Nothing happens when a drag starts or
 * stops.
 */
package unnamed;

import android.widget.SeekBar;

import com.renmelix.naturephotoeditor.fitphoto.FitRatioActivity;

/**
 * The fit screen's border bar (sbFitPadding): the photo's padding, which shows its background
 * colour as a frame, is the bar's progress in dp.
 */
public class PaddingSeekListener implements SeekBar.OnSeekBarChangeListener
{
    private FitRatioActivity activity;

    public PaddingSeekListener(FitRatioActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        int padding = ScreenUtils.dpToPx(activity, progress);
        activity.photoView.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
