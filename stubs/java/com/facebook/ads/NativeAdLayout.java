/*
 * Stand-in for the Audience Network SDK, which no registry here serves: the layout a native ad is
 * shown in.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout
{
    public NativeAdLayout(Context context)
    {
        super(context);
    }
}
