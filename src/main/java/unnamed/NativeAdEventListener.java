/*
 * Hides the photo screen's ad progress when its native ad either loads or fails. Both outcomes
 * hide it, so the spinner never stays visible after an error.
 */
package unnamed;

import android.view.View;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.renmelix.naturephotoeditor.activity.NatureStart;

/**
 * Ends the photo screen's ad progress once its native ad has loaded or failed.
 */
public class NativeAdEventListener implements NativeAdListener
{
    public NatureStart activity;

    public NativeAdEventListener(NatureStart activity)
    {
        this.activity = activity;
    }

    @Override
    public void onError(NativeAd ad, String errorMessage)
    {
        activity.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded(NativeAd ad)
    {
        activity.progressLayout.setVisibility(View.GONE);
    }
}
