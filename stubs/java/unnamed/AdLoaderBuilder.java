/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

import android.content.Context;

public class AdLoaderBuilder
{
    public AdLoaderBuilder(AdsBuilder client, Context context, String adUnitId, AdOptions options)
    {
    }

    public AdLoaderCore create(Context context, boolean testMode)
    {
        return new AdLoaderCore();
    }
}
