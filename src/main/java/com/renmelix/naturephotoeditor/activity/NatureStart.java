/*
 * Lets the user pick a photo from the gallery, the system document picker or the camera through
 * PhotoPicker, then passes the first picked file to NatureCrop. Before asking for write-storage
 * permission, each pick button records its choice in the static PickerState.source, so
 * onRequestPermissionsResult can open the same source after a grant. Picker and crop results
 * arrive in onActivityResult, and a successful crop (request 1032) ends this screen with
 * RESULT_OK. A native ad from the Facebook Audience Network library starts loading in onCreate.
 */
package com.renmelix.naturephotoeditor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.renmelix.naturephotoeditor.R;

import java.io.File;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.NativeAdEventListener;
import unnamed.PhotoPicker;
import unnamed.PickerCallback;
import unnamed.PickerSource;
import unnamed.PickerState;

public class NatureStart extends BaseActivity
{
    public RelativeLayout progressLayout;
    public LinearLayout selectImageLayout, contentLayout;
    public static final String TAG = NatureStart.class.getSimpleName();
    public NativeAdLayout nativeAdLayout;
    public NativeAd nativeAd;

    /**
     * Expects at least one file, since only files.get(0) is read. Its file Uri goes to NatureCrop
     * as a string extra under uri_img, and 1032 is the request code onActivityResult checks for
     * the crop's answer.
     */
    public static void openCrop(NatureStart natureStart, List files)
    {
        Intent intent = new Intent(natureStart, NatureCrop.class);

        intent.putExtra("uri_img", Uri.fromFile((File) files.get(0)).toString());
        natureStart.startActivityForResult(intent, 1032);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop's result counts only with RESULT_OK; every other result goes to the picker,
        // which hands a cancelled one to onCanceled.
        if (requestCode != 1032 || resultCode == RESULT_OK)
        {
            // A successful crop is passed on as RESULT_OK to whatever started this screen, and
            // this screen closes.
            if (requestCode == 1032)
            {
                setResult(RESULT_OK);
                finish();
                return;
            }
            // Every other request code goes to PhotoPicker, which reports back through exactly one
            // of the three callbacks below.
            PhotoPicker.handleActivityResult(requestCode, resultCode, data, this, new PickerCallback()
            {
                @Override
                public void onPickError(Exception e, PickerSource pickerSource, int requestCode)
                {
                    e.printStackTrace();
                    Toast.makeText(NatureStart.this, "Couldn't handle this image", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onImagesPicked(List<File> files, PickerSource pickerSource, int requestCode)
                {
                    // A picked image goes straight to cropping, with nothing shown here first.
                    NatureStart.openCrop(NatureStart.this, files);
                }

                @Override
                public void onCanceled(PickerSource pickerSource, int requestCode)
                {
                    // Only a cancelled camera capture leaves a file behind: the file prepared for
                    // it is deleted if PhotoPicker still returns one.
                    if (pickerSource == PickerSource.CAMERA)
                    {
                        File tempFile = PhotoPicker.getLastCameraFile(NatureStart.this);
                        if (tempFile != null)
                        {
                            tempFile.delete();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.nature_start);

        // The listener is attached before loadAd so that it receives the outcome of this load.
        nativeAd = new NativeAd(NatureStart.this, getString(R.string.fb_native_third));

        NativeAdEventListener nativeAdEventListener = new NativeAdEventListener(this);

        nativeAd.setAdListener(nativeAdEventListener);

        nativeAd.loadAd();

        this.progressLayout = this.findViewById(R.id.rlProBar);

        this.selectImageLayout = this.findViewById(R.id.llSelectImage);
        findViewById(R.id.ivOpenGallery).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // 1 = gallery, 2 = camera
                    PickerState.source = 1;

                    // The source is stored before the permission check, so that if permission must
                    // be requested, the result handler knows which picker to open; 102 links this
                    // request to onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(NatureStart.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        NatureStart.this.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getString(R.string.permission_write_storage_rationale), 102);
                    } else
                    {
                        // When canHandleGallery returns false, the document picker is opened
                        // instead.
                        if (PhotoPicker.canHandleGallery(NatureStart.this))
                        {
                            PhotoPicker.openGallery(NatureStart.this, 0);
                        } else
                        {
                            PhotoPicker.openDocuments(NatureStart.this, 0);
                        }
                    }
                } catch (Exception e)
                {
                    // Failures only reach the log at info level, and the tap then has no visible
                    // effect.
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });
        findViewById(R.id.ivOpenCamera).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    PickerState.source = 2;

                    // Same permission gate as the gallery button, but a grant leads straight to
                    // the camera.
                    if (ContextCompat.checkSelfPermission(NatureStart.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        NatureStart.this.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getString(R.string.permission_write_storage_rationale), 102);
                    } else
                    {
                        PhotoPicker.openCamera(NatureStart.this, 0);
                    }
                } catch (Exception e)
                {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });
        findViewById(R.id.icBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NatureStart.this.onBackPressed();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 102)
        {
            try
            {
                // Nothing opens on denial or on an interrupted request with no result; the user has
                // to tap a button again to be asked again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (PickerState.source == 1)
                    {
                        if (PhotoPicker.canHandleGallery(this))
                        {
                            PhotoPicker.openGallery(this, 0);
                        } else
                        {
                            PhotoPicker.openDocuments(this, 0);
                        }
                    } else if (PickerState.source == 2)
                    {
                        PhotoPicker.openCamera(this, 0);
                    }
                }
            } catch (Exception e)
            {
                // If opening the picker throws, the same open is tried once more, and a second
                // failure is only printed.
                try
                {
                    if (PickerState.source == 1)
                    {
                        if (PhotoPicker.canHandleGallery(this))
                        {
                            PhotoPicker.openGallery(this, 0);
                        } else
                        {
                            PhotoPicker.openDocuments(this, 0);
                        }
                    } else if (PickerState.source == 2)
                    {
                        PhotoPicker.openCamera(this, 0);
                    }
                } catch (Exception e2)
                {
                    e2.printStackTrace();
                }
            }
        } else
        {
            // Request codes other than 102 are passed to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
