/*
 * Stand-in for the Audience Network SDK, which no registry here serves: no ad ever fills, so each
 * load ends in the listener's error callback, later on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd
{
    public NativeAdListener listener;

    /**
     * The context and placement id are dropped; the SDK's ad uses the placement id for its
     * request.
     */
    public NativeAd(Context context, String placementId)
    {
    }

    public void setAdListener(NativeAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onError(NativeAd.this, "No fill");
                }
            }
        });
    }
}
