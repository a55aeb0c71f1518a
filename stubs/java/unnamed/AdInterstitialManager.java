/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

import android.content.Context;

/**
 * A full-screen ad. No ad fills, so it is never loaded and show does nothing.
 */
public class AdInterstitialManager
{
    public AdListener listener;
    public boolean loaded;

    public AdInterstitialManager(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        AdsUtils.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onAdFailedToLoad(AdLoader.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        if (loaded && listener != null)
        {
            loaded = false;
            listener.onAdClosed(this);
        }
    }
}
