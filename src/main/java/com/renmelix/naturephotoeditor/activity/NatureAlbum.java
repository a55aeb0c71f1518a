/*
 * Lists the JPEG files in the app's save folder on external storage, sorts them newest first and
 * shows them in a four-column grid. The photos list is built once in onCreate and shared by the
 * anonymous adapter. Each cell decodes a small thumbnail when it is bound. A tap decodes a larger
 * copy into the static NatureEdit.previewBitmap and then starts NaturePreview, so the bitmap is
 * set before the next screen starts.
 */
package com.renmelix.naturephotoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.naturephotoeditor.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.PhotoPicker;

/**
 * The saved photos: a grid of the JPEGs in external storage's "Nature Photo Editor" folder, newest
 * first. A tap shows the photo full screen in NaturePreview.
 */
public class NatureAlbum extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nature_album);

        final List<File> photos = new ArrayList<File>();
        File[] files = new File(Environment.getExternalStorageDirectory(), "Nature Photo Editor").listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                // Lowercasing the name makes the extension check case-insensitive, so "IMG_01.JPG"
                // and "photo.Jpeg" both pass the filter.
                String name = file.getName().toLowerCase();
                return name.endsWith(".jpg") || name.endsWith(".jpeg");
            }
        });
        // A missing folder lists as null and leaves the grid empty.
        if (files != null)
        {
            photos.addAll(Arrays.asList(files));
        }
        Collections.sort(photos, new Comparator<File>()
        {
            @Override
            public int compare(File a, File b)
            {
                // Comparing b before a sorts by descending modification time. A file changed at
                // 2000 ms sorts ahead of one changed at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        // The empty-state text shows only when no JPEG was found, including when the folder itself
        // is missing.
        findViewById(R.id.tvEmpty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        RecyclerView grid = findViewById(R.id.rvAlbum);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>()
        {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumb, parent, false))
                {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
            {
                // The path is read at bind time and kept final, so the click handler opens the
                // file this cell shows even after the holder is recycled.
                final String path = photos.get(position).getAbsolutePath();
                ImageView thumb = holder.itemView.findViewById(R.id.ivItem);
                // The thumbnail is decoded at a 200 by 200 target on every bind, so scrolling back
                // to a cell decodes it again.
                thumb.setImageBitmap(PhotoPicker.decodeFile(NatureAlbum.this, new int[]{200, 200}, path));
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The preview copy uses a larger 1440 by 1440 target. It is stored in the
                        // static field before startActivity runs, so it is in place when the next
                        // screen opens.
                        NatureEdit.previewBitmap = PhotoPicker.decodeFile(NatureAlbum.this, new int[]{1440, 1440}, path);
                        startActivity(new Intent(NatureAlbum.this, NaturePreview.class));
                    }
                });
            }

            @Override
            public int getItemCount()
            {
                return photos.size();
            }
        });
    }
}
