/*
 * Shows a fixed set of aspect ratios as "W:H" text items in the fit screen. It builds holders from
 * the shared thumbnail layout with the image hidden. A tap passes the bound AspectRatio to
 * ratioSelectionListener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.naturephotoeditor.R;

/**
 * The fit screen's list of box ratios, square first, each shown as "W:H"; a tap hands the ratio
 * to ratioSelectionListener.
 */
public class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public interface RatioSelectionListener
    {
        void onRatioSelected(AspectRatio aspectRatio);
    }

    /**
     * Portrait and square ratios come first, then the landscape mirrors of most of them; the list
     * is fixed and shared by every instance.
     */
    private static final AspectRatio[] RATIOS = {
            new AspectRatio(1, 1), new AspectRatio(4, 5), new AspectRatio(3, 4),
            new AspectRatio(2, 3), new AspectRatio(9, 16), new AspectRatio(5, 4),
            new AspectRatio(4, 3), new AspectRatio(3, 2), new AspectRatio(16, 9)};

    public RatioSelectionListener ratioSelectionListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumb, parent, false);
        view.findViewById(R.id.ivItem).setVisibility(View.GONE);
        view.findViewById(R.id.tvItem).setVisibility(View.VISIBLE);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to wrap
        // the view.
        return new RecyclerView.ViewHolder(view)
        {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The ratio is captured at bind time, and the listener is replaced on every bind, so a
        // recycled row reports the ratio it currently shows.
        final AspectRatio ratio = RATIOS[position];
        ((TextView) holder.itemView.findViewById(R.id.tvItem)).setText(ratio.width + ":" + ratio.height);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ratioSelectionListener.onRatioSelected(ratio);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return RATIOS.length;
    }
}
