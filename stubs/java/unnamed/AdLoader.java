/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

import android.content.Context;

/**
 * A native ad loader. No ad fills, so each load ends in the ad listener's failure callback.
 */
public class AdLoader
{
    public static final int ERROR_CODE_NO_FILL = 3;

    public AdLoaderCore loader;

    public AdLoader(Context context, AdLoaderCore loader)
    {
        this.loader = loader;
    }

    public void loadAd(AdRequest request)
    {
        AdsUtils.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (loader.adListener != null)
                {
                    loader.adListener.listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
