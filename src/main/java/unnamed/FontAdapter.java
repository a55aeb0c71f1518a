/*
 * Lists fonts from assets, each item showing the sample text "Abc" drawn in its own typeface.
 * Holders are built from the shared thumbnail layout with the image hidden. Taps go to
 * fontClickListener, which the owner must set before the first tap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.naturephotoeditor.R;

/**
 * The editor's font list: one item a font from assets, shown in its own typeface. A tap reports
 * the position to fontClickListener.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder>
{
    public interface OnFontClickListener
    {
        void onFontClick(View itemView, int position);
    }

    public String[] fontPaths;
    public Context context;
    public OnFontClickListener fontClickListener;

    public FontAdapter(String[] fontPaths, Context context)
    {
        this.fontPaths = fontPaths;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Uses the same item_thumb layout as the image lists; the Holder constructor switches it
        // to show text only.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position)
    {
        // Each entry of fontPaths is an asset path, and its Typeface is created again on every
        // bind, including when a recycled row scrolls back in.
        holder.sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths[position]));
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position captured here is the one this row was last bound to; rebinding
                // replaces the listener.
                fontClickListener.onFontClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return fontPaths.length;
    }

    public static class Holder extends RecyclerView.ViewHolder
    {
        public TextView sample;

        public Holder(View itemView)
        {
            super(itemView);
            // Done once per created view rather than per bind, since every row shows the same
            // sample text.
            itemView.findViewById(R.id.ivItem).setVisibility(View.GONE);
            sample = itemView.findViewById(R.id.tvItem);
            sample.setText("Abc");
            sample.setVisibility(View.VISIBLE);
        }
    }
}
