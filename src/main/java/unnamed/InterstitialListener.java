/*
 * Reloads a screen's interstitial with a fresh request each time the shown one is closed, so
 * another ad is ready.
 */
package unnamed;

import android.app.Activity;

/**
 * Loads the next interstitial of a screen once the shown one is closed.
 */
public class InterstitialListener extends AdListener
{
    public Activity activity;

    public InterstitialListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdClosed(AdInterstitialManager interstitial)
    {
        interstitial.loadAd(new AdRequest(new AdRequest.Builder()));
    }
}
