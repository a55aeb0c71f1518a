/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

import android.os.RemoteException;

/**
 * Collects a native ad loader's listeners before the loader is built.
 */
public class AdLoaderCore
{
    public NativeAdListener nativeAdListener;
    public AdListenerAdapter adListener;

    public void setNativeAdListener(NativeAdListener listener) throws RemoteException
    {
        this.nativeAdListener = listener;
    }

    public void setAdListener(AdListenerAdapter listener) throws RemoteException
    {
        this.adListener = listener;
    }

    public AdLoaderCore buildLoader() throws RemoteException
    {
        return this;
    }
}
