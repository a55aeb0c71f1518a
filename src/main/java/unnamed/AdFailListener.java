/*
 * Logs the error code under the NatureMain tag when the home screen's native ad fails to load, and
 * takes no other action.
 */
package unnamed;

import android.util.Log;

import com.renmelix.naturephotoeditor.activity.NatureMain;

/**
 * Hears that the home screen's native ad did not load; the screen goes on without it.
 */
public class AdFailListener extends AdListener
{
    public NatureMain activity;

    public AdFailListener(NatureMain activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        Log.d("NatureMain", "Native ad failed to load: " + errorCode);
    }
}
