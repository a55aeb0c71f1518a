package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.naturephotoeditor.R;

/**
 * The editor's row of filter thumbnails (asset paths); the chosen one has a yellow background.
 */
public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.Holder>
{
    public interface OnToolClickListener
    {
        void onToolClick(String path);
    }

    public OnToolClickListener toolClickListener;
    private final String[] paths;
    private final Context context;
    private final int thumbSize;
    private String selectedPath;

    /**
     * An item is marked when its path contains selectedPath, so the editor's first filter name
     * "nat_filter_01" (no folder, no extension) marks filters/nat_filter_01.jpg.
     */
    public ToolAdapter(String[] paths, Context context, String selectedPath)
    {
        this.paths = paths;
        this.context = context;
        this.selectedPath = selectedPath;
        thumbSize = ScreenUtils.dpToPx(context, 56.0F);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        final String path = paths[position];
        holder.image.setImageBitmap(PhotoPicker.decodeAsset(context, new int[]{thumbSize, thumbSize}, path));
        holder.itemView.setBackgroundColor(path.contains(selectedPath) ? ContextCompat.getColor(context, R.color.yellow) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectedPath = path;
                notifyDataSetChanged();
                toolClickListener.onToolClick(path);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return paths.length;
    }

    static class Holder extends RecyclerView.ViewHolder
    {
        final ImageView image;

        Holder(View itemView)
        {
            super(itemView);
            image = itemView.findViewById(R.id.ivItem);
        }
    }
}
