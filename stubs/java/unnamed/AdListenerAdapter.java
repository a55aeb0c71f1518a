/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

/**
 * Hands a native ad loader's events to the app's listener.
 */
public class AdListenerAdapter
{
    public AdListener listener;

    public AdListenerAdapter(AdListener listener)
    {
        this.listener = listener;
    }
}
