/*
 * Builds the erase screen once it runs: it creates two erase views over the shared photo and links
 * them to the activity's controls. Undo and redo icons follow the erase view's own callbacks, and
 * the size and offset bars write straight into it. Every tool view then reports its clicks to the
 * activity. A synthetic click on the eraser tool comes last, so the start mode goes through the
 * activity's normal click handling.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.renmelix.naturephotoeditor.activity.NatureEraseActivity;

/**
 * Posted by NatureEraseActivity.onCreate: puts the erase views over the photo area, ties the
 * undo/redo buttons and the seek bars to the erase view, makes the activity the click listener
 * of its tools and starts in the eraser.
 */
public class EraseViewSetup implements Runnable
{
    private final NatureEraseActivity activity;

    public EraseViewSetup(NatureEraseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Both views are built from the same static bitmap; overlayView is added second, so the
        // layout draws it above eraseView.
        activity.eraseView = new EraseView(activity, NatureEraseActivity.currentBitmap);
        activity.overlayView = new EraseView(activity, NatureEraseActivity.currentBitmap);
        activity.erasePhotoLayout.addView(activity.eraseView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        activity.erasePhotoLayout.addView(activity.overlayView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The listener is set first and then called with false for both buttons, because a fresh
        // erase view has nothing to undo or redo; a disabled icon is also dimmed to 40% alpha.
        activity.eraseView.undoRedoListener = new EraseView.UndoRedoListener()
        {
            @Override
            public void setUndoEnabled(boolean enabled)
            {
                activity.undoIcon.setEnabled(enabled);
                activity.undoIcon.setAlpha(enabled ? 1f : 0.4f);
            }

            @Override
            public void setRedoEnabled(boolean enabled)
            {
                activity.redoIcon.setEnabled(enabled);
                activity.redoIcon.setAlpha(enabled ? 1f : 0.4f);
            }
        };
        activity.eraseView.undoRedoListener.setUndoEnabled(false);
        activity.eraseView.undoRedoListener.setRedoEnabled(false);

        // The bar starts at the view's current brush size, so the two agree before the first drag;
        // afterwards each progress value becomes the brush size unchanged.
        activity.sizeSeekBar.setProgress(activity.eraseView.brushSize);
        activity.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                activity.eraseView.brushSize = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        SeekBar.OnSeekBarChangeListener offsetListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress is shifted down by 300, so a progress of 300 gives offset 0 and a
                // progress of 250 gives -50.
                activity.eraseView.setOffset(progress - 300);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        activity.offsetSeekBar.setOnSeekBarChangeListener(offsetListener);
        activity.thresholdSeekBar.setOnSeekBarChangeListener(offsetListener);

        View[] tools = {activity.autoEraseLayout, activity.eraseBackgroundLayout, activity.undoLayout,
                activity.undoIcon, activity.redoLayout, activity.redoIcon, activity.zoomLayout,
                activity.whiteBgIcon, activity.blackBgIcon, activity.transBgIcon, activity.backIcon,
                activity.nextIcon, activity.restoreLayout, activity.natEraserLayout};
        for (View tool : tools)
        {
            tool.setOnClickListener(activity);
        }
        // The activity's own onClick is called as if the eraser tool were tapped, so setting the
        // starting mode needs no separate code path.
        activity.onClick(activity.natEraserLayout);
    }
}
