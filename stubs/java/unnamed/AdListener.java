/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

/**
 * Hears how an ad request ends and when a shown ad is closed.
 */
public abstract class AdListener
{
    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdClosed(AdInterstitialManager interstitial)
    {
    }
}
