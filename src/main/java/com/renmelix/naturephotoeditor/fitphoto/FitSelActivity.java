/*
 * Reuses the nature_start layout as the fit feature's photo picker. The gallery and camera taps
 * record the choice in the static PickerState.source (1 for gallery, 2 for camera) and call
 * openPicker. When the write-storage permission is missing, openPicker requests it; a grant for
 * request 102 calls openPicker again, which reads the same source. PhotoPicker's result comes back
 * through handleActivityResult to a callback that starts FitRatioActivity with the first picked
 * file.
 */
package com.renmelix.naturephotoeditor.fitphoto;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renmelix.naturephotoeditor.R;

import java.io.File;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.PhotoPicker;
import unnamed.PickerCallback;
import unnamed.PickerSource;
import unnamed.PickerState;

/**
 * The photo selection of the fit screen: gallery (or documents) and camera after the storage
 * permission, as NatureStart does it. The picked photo opens FitRatioActivity.
 */
public class FitSelActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nature_start);

        findViewById(R.id.ivOpenGallery).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The source is stored before openPicker runs because the permission round trip
                // calls openPicker again without the click, and the source is then read from
                // PickerState.
                PickerState.source = 1;
                openPicker();
            }
        });
        findViewById(R.id.ivOpenCamera).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PickerState.source = 2;
                openPicker();
            }
        });
        findViewById(R.id.icBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Opens the picker PickerState.source names, or asks for the storage permission first.
     */
    private void openPicker()
    {
        // When the permission is missing, the method only asks and returns. The pick resumes from
        // onRequestPermissionsResult if the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.permission_write_storage_rationale), 102);
            return;
        }
        try
        {
            // A source of 2 opens the camera. Any other value opens the gallery when an app can
            // handle it, and otherwise the document picker. All three use request type 0.
            if (PickerState.source == 2)
            {
                PhotoPicker.openCamera(this, 0);
            } else if (PhotoPicker.canHandleGallery(this))
            {
                PhotoPicker.openGallery(this, 0);
            } else
            {
                PhotoPicker.openDocuments(this, 0);
            }
        } catch (Exception e)
        {
            // A failure to launch a picker is only printed, and nothing opens.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result array from an interrupted request, does nothing, and the
        // user has to tap again.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            openPicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        PhotoPicker.handleActivityResult(requestCode, resultCode, data, this, new PickerCallback()
        {
            @Override
            public void onPickError(Exception e, PickerSource source, int type)
            {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> files, PickerSource source, int type)
            {
                Intent intent = new Intent(FitSelActivity.this, FitRatioActivity.class);
                // Only the first picked file is passed on, as a file URI string under the
                // uri_select_img key.
                intent.putExtra("uri_select_img", Uri.fromFile(files.get(0)).toString());
                startActivity(intent);
            }

            @Override
            public void onCanceled(PickerSource source, int type)
            {
                // A cancelled capture leaves its empty target file behind.
                if (source == PickerSource.CAMERA)
                {
                    File file = PhotoPicker.getLastCameraFile(FitSelActivity.this);
                    if (file != null)
                    {
                        file.delete();
                    }
                }
            }
        });
    }
}
