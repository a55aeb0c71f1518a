/*
 * Shows a fixed, static list of background choices in item_thumb cells, each with an image and its
 * label. The cell position indexes ITEMS directly, so the array order is the list order. A tap
 * hands the BackgroundItem itself to the listener, which has to tell the actions apart from the
 * colours and drawables.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.naturephotoeditor.R;

/**
 * The fit screen's background list: "Blur", "Gallery", plain colours and drawables, each with its
 * label; a tap hands the item to the listener.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public interface BackgroundSelectionListener
    {
        void onBackgroundSelected(BackgroundItem backgroundItem);
    }

    /**
     * "Blur" and "Gallery" carry isColor false and value 0, and the receiver tells them apart only
     * by their labels. The colour entries hold colour ints, and the last three hold drawable
     * resource ids.
     */
    private static final BackgroundItem[] ITEMS = {
            new BackgroundItem(false, 0, "Blur"),
            new BackgroundItem(false, 0, "Gallery"),
            new BackgroundItem(true, Color.WHITE, "White"),
            new BackgroundItem(true, Color.BLACK, "Black"),
            new BackgroundItem(true, Color.RED, "Red"),
            new BackgroundItem(true, Color.GREEN, "Green"),
            new BackgroundItem(true, Color.BLUE, "Blue"),
            new BackgroundItem(true, Color.YELLOW, "Yellow"),
            new BackgroundItem(false, R.drawable.bg_white, "Light"),
            new BackgroundItem(false, R.drawable.bg_black, "Dark"),
            new BackgroundItem(false, R.drawable.bg_trans, "Clear")};

    private Context context;
    private BackgroundSelectionListener listener;

    public BackgroundAdapter(Context context, BackgroundSelectionListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false);
        // The label view is made visible here for every cell of this list.
        view.findViewById(R.id.tvItem).setVisibility(View.VISIBLE);
        return new RecyclerView.ViewHolder(view)
        {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final BackgroundItem item = ITEMS[position];
        ImageView image = holder.itemView.findViewById(R.id.ivItem);
        // isColor decides how value is read: as a colour painted through a ColorDrawable, or as a
        // drawable resource id.
        if (item.isColor)
        {
            image.setImageDrawable(new ColorDrawable(item.value));
        } else
        {
            image.setImageResource(item.value);
        }
        ((TextView) holder.itemView.findViewById(R.id.tvItem)).setText(item.label);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The item is captured final at bind time, so a recycled holder reports the item
                // it currently shows.
                listener.onBackgroundSelected(item);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return ITEMS.length;
    }
}
