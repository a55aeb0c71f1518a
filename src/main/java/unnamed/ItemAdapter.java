/*
 * Shows asset thumbnails in one of two modes, chosen by which constructor is used. In
 * single-choice mode the adapter moves the mark itself; in multiple-choice mode it only reads the
 * caller's list. Every tap calls itemClickListener first and then redraws all rows.
 */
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

import java.util.ArrayList;

/**
 * The editor's strip of asset thumbnails (backgrounds, overlays, stickers, captions). The
 * selected item, or each index in a list of selected ones, is marked yellow; a tap goes to
 * itemClickListener and then the marks are redrawn.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder>
{
    public interface OnItemClickListener
    {
        void onItemClick(View v, String path, int index);
    }

    public OnItemClickListener itemClickListener;
    private final String[] paths;
    private final Context context;
    private int selectedIndex;
    private ArrayList<Integer> selected;

    /**
     * A single-choice list: the mark moves to each tapped item. The editor passes mode 1 for
     * every such list.
     */
    public ItemAdapter(String[] paths, Context context, int selectedIndex, int mode)
    {
        this.paths = paths;
        this.context = context;
        // The initial mark; an index outside the list marks nothing until the first tap.
        this.selectedIndex = selectedIndex;
    }

    /**
     * A multiple-choice list: selected is the caller's own list, which its listener updates.
     */
    public ItemAdapter(String[] paths, Context context, ArrayList<Integer> selected)
    {
        this.paths = paths;
        this.context = context;
        // The adapter never edits this list; marks change only when the listener changes it, and
        // the redraw after each tap picks that up.
        this.selected = selected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is read at tap time rather than when the holder is made, because
                // holders are reused for other rows.
                int index = holder.getAdapterPosition();
                itemClickListener.onItemClick(v, paths[index], index);
                selectedIndex = index;
                // The full redraw comes after the listener call, so changes the listener made to a
                // selected list appear at once.
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Each bind decodes the asset again, scaled down to fit a 56 dp square.
        int size = ScreenUtils.dpToPx(context, 56);
        holder.image.setImageBitmap(PhotoPicker.decodeAsset(context, new int[]{size, size}, paths[position]));
        // A non-null selected list wins: with selected [0, 2], rows 0 and 2 are marked and
        // selectedIndex is ignored.
        boolean marked = selected != null ? selected.contains(position) : position == selectedIndex;
        holder.itemView.setBackgroundColor(marked ? ContextCompat.getColor(context, R.color.yellow) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount()
    {
        return paths.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;

        public ViewHolder(View itemView)
        {
            super(itemView);
            image = itemView.findViewById(R.id.ivItem);
        }
    }
}
