/*
 * Holds on to the home screen's latest native ad.
 */
package unnamed;

import com.renmelix.naturephotoeditor.activity.NatureMain;

/**
 * Keeps the home screen's loaded native ad, so it is destroyed with the screen.
 */
public class NativeLoadListener implements NativeAdListener.OnAdLoadedListener
{
    public NatureMain activity;

    public NativeLoadListener(NatureMain activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(AdHolder ad)
    {
        // An ad already held is destroyed before it is replaced, so the activity never keeps more
        // than one ad alive.
        if (activity.nativeAd != null)
        {
            activity.nativeAd.destroy();
        }
        activity.nativeAd = ad;
    }
}
