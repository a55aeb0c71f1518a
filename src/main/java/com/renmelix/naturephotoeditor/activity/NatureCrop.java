/*
 * Decodes the photo named by the uri_img extra and shows it in a CropView. On Done it writes the
 * crop as a JPEG into the private temp_image directory, then starts the erase screen for a result.
 * A failed decode ends the screen at once with a toast. Only an OK result for ERASE_CODE finishes
 * this screen with OK; any other result leaves it open for another crop.
 */
package com.renmelix.naturephotoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renmelix.naturephotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.CropView;
import unnamed.PhotoPicker;

/**
 * Crops the picked photo (extra uri_img) and hands the crop to the erase screen through
 * temp_image/profile.jpg. An OK from the erase screen's chain is passed up to NatureStart.
 */
public class NatureCrop extends BaseActivity
{
    private static final int ERASE_CODE = 1033;
    private CropView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nature_crop);
        cropView = findViewById(R.id.cropView);

        Bitmap bitmap = null;
        try
        {
            // The URI is resolved and then decoded inside one try. Any exception leaves bitmap
            // null, so the null check below covers both a thrown error and a decode that returns
            // nothing.
            bitmap = PhotoPicker.decode(this, PhotoPicker.resolve(this, Uri.parse(getIntent().getStringExtra("uri_img"))));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (bitmap == null)
        {
            Toast.makeText(this, "This photo can't be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cropView.setBitmap(bitmap);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        findViewById(R.id.ivDone).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The same file name is used on every Done, so each crop overwrites the previous
                // one.
                File file = new File(getDir("temp_image", MODE_PRIVATE), "profile.jpg");
                try (FileOutputStream out = new FileOutputStream(file))
                {
                    // The crop is compressed at JPEG quality 95. A write failure shows a toast and
                    // returns before the erase screen is started.
                    cropView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (IOException e)
                {
                    Toast.makeText(NatureCrop.this, "The crop can't be saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The erase screen starts only after the stream is closed by try-with-resources,
                // so the file is complete when it opens.
                NatureEraseActivity.startForResult(NatureCrop.this, ERASE_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ERASE_CODE && resultCode == RESULT_OK)
        {
            // Passing OK upward lets the screen that started this one close its chain as well.
            setResult(RESULT_OK);
            finish();
        }
    }
}
