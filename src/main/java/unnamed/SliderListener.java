/*
 * Turns a user move of the editor's intensity slider into the level of the current adjustment,
 * then shows the value and filters the image again. Progress set by code is ignored, so it cannot
 * loop back into the levels.
 */
package unnamed;

import android.widget.SeekBar;

import com.renmelix.naturephotoeditor.activity.NatureEdit;

/**
 * The adjust slider of the editor: a move by the user becomes the level of the adjustment
 * picked in edit.adjustMode (1 exposure, 2 contrast, 3 sharpen, 4 highlight, 5 shadow,
 * 6 temperature, 7 vignette), and the image is filtered again.
 */
public class SliderListener implements SeekBar.OnSeekBarChangeListener
{
    private final NatureEdit edit;

    public SliderListener(NatureEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // updateSliderValue sets the progress itself, which calls back here with fromUser false.
        if (!fromUser)
        {
            return;
        }
        // An adjustMode outside 1 to 7 changes no level, but the shown value is still updated and
        // the image is still filtered.
        switch (edit.adjustMode)
        {
            case 1:
                edit.exposureLevel = progress;
                break;
            case 2:
                edit.contrastLevel = progress;
                break;
            case 3:
                edit.sharpenLevel = progress;
                break;
            case 4:
                edit.highlightLevel = progress;
                break;
            case 5:
                edit.shadowLevel = progress;
                break;
            case 6:
                edit.temperatureLevel = progress;
                break;
            case 7:
                edit.vignetteLevel = progress;
                break;
        }
        // Runs after the level is stored, and filtering runs last, so the image is drawn with the
        // new value in place.
        NatureEdit.updateSliderValue(edit, progress);
        edit.applyFilters();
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
