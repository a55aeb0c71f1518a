/*
 * Shows the bitmap held in NatureEdit.previewBitmap full screen, with an adaptive banner ad above
 * or below it. The ads SDK is initialized with an empty callback, and the banner load is issued
 * right after in onCreate without waiting for that callback. When previewBitmap is null, the image
 * view is left empty.
 */
package com.renmelix.naturephotoeditor.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.renmelix.naturephotoeditor.R;

import unnamed.AdsUtils;
import unnamed.BaseActivity;
import unnamed.AdRequest;
import unnamed.AdSize;
import unnamed.InitializationStatus;
import unnamed.OnInitializationCompleteListener;

public class NaturePreview extends BaseActivity
{
    public AdView adView;
    public FrameLayout adContainer;
    public ImageView back, photo;

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up navigation reuses the back handling, and returning true reports it as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.nature_preview_image);

        AdsUtils.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        this.adContainer = this.findViewById(R.id.ad_view_container);

        this.adView = new AdView(this);
        this.adView.setAdUnitId(getString(R.string.admob_banner));
        this.adContainer.addView(this.adView);

        AdRequest.Builder builder = new AdRequest.Builder();
        // The id added to testDevices makes requests from the matching device receive test ads.
        builder.params.testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");

        AdRequest request = new AdRequest(builder);

        // Banner width in dp, taken from the screen width
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float widthPixels = metrics.widthPixels;
        float density = metrics.density;
        // The cast drops the fraction: 1080 px at density 2.625 gives 411.43, so 411 dp is passed
        // for the current orientation.
        int adWidth = (int) (widthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

        // The size is set before loadAd, because a banner cannot load without one.
        this.adView.setAdSize(adSize);
        this.adView.loadAd(request);

        this.back = this.findViewById(R.id.ic_back);
        this.photo = this.findViewById(R.id.ivShowPhoto);

        // The bitmap arrives through a static field, not the intent, so it has to be set before
        // this screen starts.
        this.photo.setImageBitmap(NatureEdit.previewBitmap);
        this.back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                NaturePreview.this.onBackPressed();
            }
        });
    }
}
