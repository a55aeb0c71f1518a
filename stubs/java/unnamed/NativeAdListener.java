/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

/**
 * Hands a loaded native ad to the app's listener.
 */
public class NativeAdListener
{
    public OnAdLoadedListener listener;

    public NativeAdListener(OnAdLoadedListener listener)
    {
        this.listener = listener;
    }

    public interface OnAdLoadedListener
    {
        void onAdLoaded(AdHolder ad);
    }
}
