/*
 * Ad listener for the share screen: a failed native ad load only writes its error code to the
 * debug log.
 */
package unnamed;

import android.util.Log;

import com.renmelix.naturephotoeditor.activity.NatureShare;

/**
 * Hears that the share screen's native ad did not load; the screen goes on without it.
 */
public class ShareAdFailListener extends AdListener
{
    public NatureShare activity;

    public ShareAdFailListener(NatureShare activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        Log.d("NatureShare", "Native ad failed to load: " + errorCode);
    }
}
