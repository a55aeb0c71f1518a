/*
 * Shows the saved edit result and offers ways to share it. The image comes from the static
 * NatureEdit.previewBitmap and its file path from SavedPathHolder.path. Three buttons send an
 * ACTION_SEND with fixed text and the image to one specific app each, and a fourth opens the
 * system chooser. The home button and the back key both return to NatureMain with CLEAR_TOP.
 * onCreate loads a native ad with this screen's own listeners, and nativeAd is released in
 * onDestroy.
 */
package com.renmelix.naturephotoeditor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renmelix.naturephotoeditor.R;

import java.io.File;

import unnamed.AdHolder;
import unnamed.AdListenerAdapter;
import unnamed.AdLoaderBuilder;
import unnamed.AdLoaderCore;
import unnamed.AdOptions;
import unnamed.AdsBuilder;
import unnamed.AdsManager;
import unnamed.AdsUtils;
import unnamed.BaseActivity;
import unnamed.NativeAdListener;
import unnamed.SavedPathHolder;
import unnamed.ShareAdFailListener;
import unnamed.ShareNativeLoadListener;
import unnamed.AdLoader;
import unnamed.AdRequest;

public class NatureShare extends BaseActivity implements View.OnClickListener
{
    public ImageView fbButton, sharePhoto, instaButton, homeButton, moreButton, whatsappButton;
    public TextView saveText, photoPath;
    public AdHolder nativeAd;
    /**
     * Set only when NatureEdit.previewBitmap is non-null; every share branch builds a File from
     * it.
     */
    public String imagePath;
    /**
     * Holds the last content Uri built for an app-specific share; each click rebuilds it.
     */
    public Uri shareUri;

    @Override
    public void onBackPressed()
    {
        // CLEAR_TOP brings back an existing NatureMain and drops the activities above it in the
        // task, and finish closes this screen as well.
        Intent intent = new Intent(this, NatureMain.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onClick(View v)
    {
        // ivHome has no case here because its listener from this activity is replaced later in
        // onCreate, and sharePhoto is never given this listener.
        switch (v.getId())
        {
            case R.id.ivMore:
                // The chooser share sends a FileProvider content Uri on every API level. The
                // authority must match the provider declared for the app, and a path outside the
                // provider's configured roots makes getUriForFile throw IllegalArgumentException.
                Intent moreIntent = new Intent(Intent.ACTION_SEND);
                moreIntent.setType("image/*");

                StringBuilder moreText = new StringBuilder();
                moreText.append("Nature Photo Editor");
                moreText.append("\n");
                moreText.append("Created By : ");
                moreText.append("https://play.google.com/store/apps/details?id=com.example.naturephotoeditor");

                moreIntent.putExtra(Intent.EXTRA_TEXT, moreText.toString());

                moreIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this.getApplicationContext(),
                        "com.renmelix.naturephotoeditor.provider", new File(this.imagePath)));

                this.startActivity(Intent.createChooser(moreIntent, "Share Image using"));
                break;
            case R.id.ivFb:
                File fbFile = new File(imagePath);
                // getUriForFile runs before the version check, so its authority and path rules
                // apply on every API level, even though its result is only used from API 24.
                shareUri = FileProvider.getUriForFile(this, "com.renmelix.naturephotoeditor.provider", fbFile);

                Intent fbIntent = new Intent(Intent.ACTION_SEND);
                fbIntent.setType("image/*");
                StringBuilder fbText = new StringBuilder();
                fbText.append("Nature Photo Editor");
                fbText.append("\n");
                fbText.append("Created By : ");
                fbText.append("https://play.google.com/store/apps/details?id=com.example.naturephotoeditor");
                fbIntent.putExtra(Intent.EXTRA_TEXT, fbText.toString());

                // From API 24, passing a file Uri to another app raises FileUriExposedException,
                // so the content Uri is sent; older versions get the plain file Uri.
                if (Build.VERSION.SDK_INT >= 24)
                {
                    fbIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                } else
                {
                    fbIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                }

                try
                {
                    // setPackage sends the intent to one app only; if that app is not installed,
                    // startActivity throws ActivityNotFoundException and the catch shows a toast.
                    fbIntent.setPackage("com.facebook.katana");
                    this.startActivity(fbIntent);
                } catch (Exception e)
                {
                    Toast.makeText(this.getApplicationContext(), "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.ivInsta:
                File instaFile = new File(imagePath);
                // Same steps as the branch above; only the target package and the toast text
                // differ.
                shareUri = FileProvider.getUriForFile(this, "com.renmelix.naturephotoeditor.provider", instaFile);

                Intent instaIntent = new Intent(Intent.ACTION_SEND);
                instaIntent.setType("image/*");
                StringBuilder instaText = new StringBuilder();
                instaText.append("Nature Photo Editor");
                instaText.append("\n");
                instaText.append("Created By : ");
                instaText.append("https://play.google.com/store/apps/details?id=com.example.naturephotoeditor");
                instaIntent.putExtra(Intent.EXTRA_TEXT, instaText.toString());

                if (Build.VERSION.SDK_INT >= 24)
                {
                    instaIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                } else
                {
                    instaIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                }

                try
                {
                    instaIntent.setPackage("com.instagram.android");
                    this.startActivity(instaIntent);
                } catch (Exception e)
                {
                    Toast.makeText(this.getApplicationContext(), "Instragram doesn't installed", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.ivWa:
                File waFile = new File(imagePath);
                // Same steps again for a third target package.
                shareUri = FileProvider.getUriForFile(this, "com.renmelix.naturephotoeditor.provider", waFile);

                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("image/*");
                StringBuilder waText = new StringBuilder();
                waText.append("Nature Photo Editor");
                waText.append("\n");
                waText.append("Created By : ");
                waText.append("https://play.google.com/store/apps/details?id=com.example.naturephotoeditor");
                waIntent.putExtra(Intent.EXTRA_TEXT, waText.toString());

                if (Build.VERSION.SDK_INT >= 24)
                {
                    waIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                } else
                {
                    waIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                }

                try
                {
                    waIntent.setPackage("com.whatsapp");
                    this.startActivity(waIntent);
                } catch (Exception e)
                {
                    Toast.makeText(this.getApplicationContext(), "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.nature_share);

        // The native ad is loaded the same way as on the home screen; a RemoteException while
        // adding either listener only logs a warning.
        String unitId = getString(R.string.admob_native);

        AdsUtils.checkNotNull(this, "context cannot be null");

        AdsBuilder adsBuilder = AdsManager.instance.adsBuilder;

        AdOptions options = new AdOptions();

        AdLoader adLoader = null;

        AdLoaderBuilder adLoaderBuilder = new AdLoaderBuilder(adsBuilder, this, unitId, options);

        AdLoaderCore loaderCore = adLoaderBuilder.create(this, false);

        ShareNativeLoadListener nativeLoadListener = new ShareNativeLoadListener(this);

        try
        {
            loaderCore.setNativeAdListener(new NativeAdListener(nativeLoadListener));
        } catch (RemoteException e)
        {
            AdsUtils.logWarning("Failed to add google native ad listener", e);
        }

        ShareAdFailListener adFailListener = new ShareAdFailListener(this);

        try
        {
            loaderCore.setAdListener(new AdListenerAdapter(adFailListener));
        } catch (RemoteException e)
        {
            AdsUtils.logWarning("Failed to set AdListener.", e);
        }

        try
        {
            adLoader = new AdLoader(this, loaderCore.buildLoader());
        } catch (RemoteException e)
        {
            AdsUtils.logError("Failed to build AdLoader.", e);
        }

        AdRequest.Builder requestBuilder = new AdRequest.Builder();

        AdRequest request = new AdRequest(requestBuilder);
        adLoader.loadAd(request);

        // From API 24, the main thread's StrictMode thread policy is set to permit everything, so
        // disk or network work done on it later in this screen is not reported by StrictMode.
        if (Build.VERSION.SDK_INT >= 24)
        {
            try
            {
                StrictMode.ThreadPolicy policy = (new StrictMode.ThreadPolicy.Builder()).permitAll().build();

                StrictMode.setThreadPolicy(policy);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        this.homeButton = this.findViewById(R.id.ivHome);
        this.sharePhoto = this.findViewById(R.id.ivSharePhoto);
        this.saveText = this.findViewById(R.id.tvSave);
        this.photoPath = this.findViewById(R.id.tvPhotoPath);
        this.moreButton = this.findViewById(R.id.ivMore);
        this.fbButton = this.findViewById(R.id.ivFb);
        this.instaButton = this.findViewById(R.id.ivInsta);
        this.whatsappButton = this.findViewById(R.id.ivWa);
        this.homeButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.fbButton.setOnClickListener(this);
        this.instaButton.setOnClickListener(this);
        this.whatsappButton.setOnClickListener(this);

        // The bitmap and the path are read together; when the bitmap is null, imagePath stays null
        // and StringBuilder appends the text null to the location line.
        Bitmap photo = NatureEdit.previewBitmap;

        if (photo != null)
        {
            this.sharePhoto.setImageBitmap(photo);
            this.imagePath = SavedPathHolder.path;
        }

        this.saveText.setText(null);
        this.saveText.setText("Image Has Been Saved.");

        StringBuilder location = new StringBuilder("Location :");
        location.append(this.imagePath);

        this.photoPath.setText(location.toString());
        this.homeButton.setVisibility(View.VISIBLE);

        // This listener replaces the one set to the activity a few lines up, and it does the same
        // as onBackPressed.
        this.homeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(NatureShare.this, NatureMain.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NatureShare.this.startActivity(intent);
                NatureShare.this.finish();
            }
        });

        this.sharePhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the photo opens it in a MyDialog-styled dialog that closes on an outside
                // touch; with no bitmap, the dialog still opens and its image view is left as the
                // layout defines it.
                Dialog screenDialog = new Dialog(NatureShare.this, R.style.MyDialog);

                screenDialog.setContentView(R.layout.activity_full_screen_view1);
                screenDialog.setCanceledOnTouchOutside(true);

                Bitmap bitmap = NatureEdit.previewBitmap;

                if (bitmap != null)
                {
                    ImageView resultView = screenDialog.findViewById(R.id.iv_image);
                    resultView.setImageBitmap(bitmap);
                }
                screenDialog.show();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // nativeAd is null unless something assigned it. It is destroyed before
        // super.onDestroy.
        if (this.nativeAd != null)
        {
            this.nativeAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * Only defers to super; nothing on this screen is refreshed on return.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }
}
