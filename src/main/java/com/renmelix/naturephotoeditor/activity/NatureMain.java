/*
 * Runs the home screen. Five image buttons share one click handler, which opens the editor start
 * screen, the album, a further selection screen, an online privacy page or a quiz dialog. onCreate
 * starts loading a native ad and an interstitial while it sets up the layout. The interstitial is
 * kept in interstitialManager and shown by showInterstitial after each of the first three
 * navigations, but only once it has loaded. isOnline gates the privacy page and the quiz dialog,
 * and nativeAd is released in onDestroy.
 */
package com.renmelix.naturephotoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renmelix.naturephotoeditor.R;
import com.renmelix.naturephotoeditor.fitphoto.FitSelActivity;

import unnamed.AdFailListener;
import unnamed.AdHolder;
import unnamed.AdInterstitialManager;
import unnamed.AdListenerAdapter;
import unnamed.AdLoaderBuilder;
import unnamed.AdLoaderCore;
import unnamed.AdOptions;
import unnamed.AdsBuilder;
import unnamed.AdsManager;
import unnamed.AdsUtils;
import unnamed.BackDelayTask;
import unnamed.BaseActivity;
import unnamed.CancelQuizListener;
import unnamed.InterstitialListener;
import unnamed.NativeAdListener;
import unnamed.NativeLoadListener;
import unnamed.PlayQuizListener;
import unnamed.AdLoader;
import unnamed.AdRequest;

public class NatureMain extends BaseActivity implements View.OnClickListener
{
    /**
     * Created and given its load request in onCreate; until the ad reports loaded,
     * showInterstitial does nothing with it.
     */
    public AdInterstitialManager interstitialManager;
    public ImageView startButton, albumButton, moreButton, quizButton, privacyButton;
    public AdHolder nativeAd;

    // Opens the quiz page as a Chrome Custom Tab
    public static void openQuiz(NatureMain activity)
    {
        // Builds a Custom Tabs intent by hand. The SESSION extra with a null binder marks the VIEW
        // intent as a custom tab, the toolbar takes the app's primary colour, and setPackage
        // limits the target to Chrome. When that package is absent, startActivity throws and the
        // catch shows a toast instead of falling back to another browser.
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(extras);
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", ContextCompat.getColor(activity, R.color.colorPrimary));
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
            intent.setPackage("com.android.chrome");
            intent.setData(Uri.parse("https://play85.qureka.com/"));
            ContextCompat.startActivity(activity, intent, null);
        } catch (Exception e)
        {
            Toast.makeText(activity, "This function uses Chrome Browser please install Chrome Browser to play Quiz", Toast.LENGTH_LONG).show();
        }
    }

    public boolean isOnline()
    {
        // Only the active network is checked; one that is still connecting already counts as
        // online, and no active network at all gives false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public final void showInterstitial()
    {
        // When the ad has not loaded yet, nothing is shown and nothing is queued, so a tap made
        // before loading completes passes without an ad.
        if (this.interstitialManager != null && this.interstitialManager.isLoaded())
        {
            this.interstitialManager.show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so the back key does not close this screen directly;
        // a BackDelayTask built with this activity is posted to the main thread's looper and runs
        // about 100 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new BackDelayTask(this), 100L);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // For the first three buttons the next screen is started before the interstitial is
            // asked to show, so navigation happens whether or not an ad is ready.
            case R.id.ivStart:
                startActivity(new Intent(this, NatureStart.class));
                showInterstitial();
                break;
            case R.id.ivAlbum:
                startActivity(new Intent(this, NatureAlbum.class));
                showInterstitial();
                break;
            case R.id.ivMore:
                startActivity(new Intent(this, FitSelActivity.class));
                showInterstitial();
                break;
            case R.id.ivPrivacy:
                // The privacy page is a web page, so it opens only while a network is available;
                // otherwise a toast is the only result.
                if (isOnline())
                {
                    startActivity(new Intent(getApplicationContext(), NaturePolicy.class));
                } else
                {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivPlayQuiz:
                if (this.isOnline())
                {
                    // setCancelable(false) stops both the back key and outside touches from
                    // dismissing the dialog; the play and cancel listeners each receive this
                    // activity and the dialog.
                    final Dialog quizDialog = new Dialog(this);
                    quizDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    quizDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    quizDialog.setCancelable(false);
                    quizDialog.setContentView(R.layout.nature_quiz_dialog);

                    TextView cancelButton = quizDialog.findViewById(R.id.tvCancel);
                    TextView playButton = quizDialog.findViewById(R.id.tvPlayQuiz);

                    playButton.setOnClickListener(new PlayQuizListener(this, quizDialog));
                    cancelButton.setOnClickListener(new CancelQuizListener(this, quizDialog));

                    quizDialog.show();
                } else
                {
                    Toast.makeText(this, "Network Error: Please connect to the internet.", Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, as it does here, because the
        // platform throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        String id = getString(R.string.admob_native);

        AdsUtils.checkNotNull(this, "context cannot be null");

        AdsBuilder adsBuilder = AdsManager.instance.adsBuilder;

        AdOptions options = new AdOptions();

        AdLoader adLoader = null;

        // The native ad loader is assembled step by step: a listener for a loaded native ad and
        // one for failures are attached, each in its own try, so a RemoteException in one only
        // logs and the remaining steps still run.
        AdLoaderBuilder loaderBuilder = new AdLoaderBuilder(adsBuilder, this, id, options);

        AdLoaderCore loaderCore = loaderBuilder.create(this, false);

        NativeLoadListener nativeLoadListener = new NativeLoadListener(this);

        try
        {
            loaderCore.setNativeAdListener(new NativeAdListener(nativeLoadListener));
        } catch (RemoteException e)
        {
            AdsUtils.logWarning("Failed to add google native ad listener", e);
        }

        AdFailListener adFailListener = new AdFailListener(this);

        try
        {
            loaderCore.setAdListener(new AdListenerAdapter(adFailListener));
        } catch (RemoteException e)
        {
            AdsUtils.logWarning("Failed to set AdListener.", e);
        }

        try
        {
            // If building the loader fails, adLoader stays null and the load below is skipped,
            // leaving this screen without a native ad.
            adLoader = new AdLoader(this, loaderCore.buildLoader());
        } catch (RemoteException e)
        {
            AdsUtils.logError("Failed to build AdLoader.", e);
        }

        AdRequest.Builder nativeRequestBuilder = new AdRequest.Builder();

        if (adLoader != null)
        {
            adLoader.loadAd(new AdRequest(nativeRequestBuilder));
        }

        // The interstitial gets its unit id and listener before loadAd, and loading starts here so
        // it can be ready by the first button tap.
        this.interstitialManager = new AdInterstitialManager(this);

        interstitialManager.setAdUnitId(this.getResources().getString(R.string.admob_inter));
        interstitialManager.setAdListener(new InterstitialListener(this));

        if (this.interstitialManager != null)
        {
            AdRequest.Builder interstitialRequestBuilder = new AdRequest.Builder();

            this.interstitialManager.loadAd(new AdRequest(interstitialRequestBuilder));
        }

        // The storage permission is requested only while it is missing and no rationale is due;
        // once a denial makes shouldShowRequestPermissionRationale return true, this screen no
        // longer asks.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE"))
        {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
        }

        // All five buttons use this activity as their listener, and onClick tells them apart by
        // view id.
        this.startButton = this.findViewById(R.id.ivStart);
        this.startButton.setOnClickListener(this);

        this.albumButton = this.findViewById(R.id.ivAlbum);
        this.albumButton.setOnClickListener(this);

        this.moreButton = this.findViewById(R.id.ivMore);
        this.moreButton.setOnClickListener(this);

        this.quizButton = this.findViewById(R.id.ivPlayQuiz);
        this.quizButton.setOnClickListener(this);

        this.privacyButton = this.findViewById(R.id.ivPrivacy);
        this.privacyButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy()
    {
        // nativeAd is null unless something assigned it. It is destroyed before super.onDestroy
        // so it is released together with the activity.
        if (this.nativeAd != null)
        {
            this.nativeAd.destroy();
        }

        super.onDestroy();
    }
}
