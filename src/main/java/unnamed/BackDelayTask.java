/*
 * Calls finish on the held NatureMain when run. The code that posts it chooses the delay.
 */
package unnamed;

import com.renmelix.naturephotoeditor.activity.NatureMain;

/**
 * Closes the home screen, run a moment after back is pressed.
 */
public class BackDelayTask implements Runnable
{
    public NatureMain activity;

    public BackDelayTask(NatureMain activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.finish();
    }
}
