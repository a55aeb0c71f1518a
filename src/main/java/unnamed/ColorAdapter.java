/*
 * Shows hex colour strings as swatches in item_thumb cells and reports taps through
 * colorClickListener. The plain constructor leaves that listener null, so the caller must set it
 * before the first tap. The border constructor uses BORDER_COLOURS and wires taps straight to
 * setBackgroundColorHex.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.naturephotoeditor.R;

/**
 * A row of colour swatches. The editor's text colours report the tapped position to
 * colorClickListener; the fit screen's border colours, the first one transparent, hand the
 * tapped colour to its OnRatioSelectedListener.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder>
{
    public interface OnColorClickListener
    {
        void onColorClick(View itemView, int position);
    }

    /**
     * The strings are in #AARRGGBB form for Color.parseColor. The first has zero alpha, which
     * makes it the transparent option.
     */
    public static final String[] BORDER_COLOURS = {
            "#00000000", "#ffffffff", "#ff000000", "#ffe60012", "#ff499157",
            "#ffd38f23", "#ff0099cc", "#fff9d1fa", "#ff50e3c2", "#ff8b00cc"
    };

    public String[] colours;
    public Context context;
    public OnColorClickListener colorClickListener;

    public ColorAdapter(String[] hexColours, Context context)
    {
        this.colours = hexColours;
        this.context = context;
    }

    public ColorAdapter(Context context, final OnRatioSelectedListener listener)
    {
        this(BORDER_COLOURS, context);
        colorClickListener = new OnColorClickListener()
        {
            @Override
            public void onColorClick(View itemView, int position)
            {
                // The listener receives the hex string of the tapped position, not a parsed colour
                // int.
                listener.setBackgroundColorHex(colours[position]);
            }
        };
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position)
    {
        // The colour is parsed on each bind. A malformed string in colours would make parseColor
        // throw here.
        holder.swatch.setBackgroundColor(Color.parseColor(colours[position]));
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is captured final at bind time and passed with the tapped view.
                colorClickListener.onColorClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return colours.length;
    }

    public static class Holder extends RecyclerView.ViewHolder
    {
        public ImageView swatch;

        public Holder(View itemView)
        {
            super(itemView);
            swatch = itemView.findViewById(R.id.ivItem);
        }
    }
}
