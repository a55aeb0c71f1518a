/*
 * Stand-in for the ads SDK's banner, which no registry here serves: no ad ever fills, so the
 * banner takes its slot and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import unnamed.AdRequest;
import unnamed.AdSize;

public class AdView extends FrameLayout
{
    public AdView(Context context)
    {
        super(context);
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdSize(AdSize size)
    {
    }

    /**
     * Empty: unlike the SDK's banner, no request is made and no listener hears of it.
     */
    public void loadAd(AdRequest request)
    {
    }
}
