/*
 * Stores each newly loaded native ad on the share screen, which owns it from then on.
 */
package unnamed;

import com.renmelix.naturephotoeditor.activity.NatureShare;

/**
 * Keeps the share screen's loaded native ad, so it is destroyed with the screen.
 */
public class ShareNativeLoadListener implements NativeAdListener.OnAdLoadedListener
{
    public NatureShare activity;

    public ShareNativeLoadListener(NatureShare activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(AdHolder ad)
    {
        // A previous ad is destroyed before its reference is overwritten. The screen therefore
        // holds at most one live ad, even if the load callback fires more than once.
        if (activity.nativeAd != null)
        {
            activity.nativeAd.destroy();
        }
        activity.nativeAd = ad;
    }
}
