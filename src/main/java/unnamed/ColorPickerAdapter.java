/*
 * Behaves like ColorAdapter but forces every swatch to a square of itemSize pixels. The resizing
 * happens once per holder, when RecyclerView creates it, so recycled holders keep that size.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The editor's colour swatches at a given size, for the sticker colour picker that fills the
 * main list. OnColorClickListener and colorClickListener are ColorAdapter's.
 */
public class ColorPickerAdapter extends ColorAdapter
{
    public int itemSize;

    public ColorPickerAdapter(String[] hexColours, Context context, int itemSize)
    {
        super(hexColours, context);
        this.itemSize = itemSize;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Holder holder = super.onCreateViewHolder(parent, viewType);
        // The layout params come from the inflated item layout, so only their width and height are
        // overwritten.
        ViewGroup.LayoutParams params = holder.swatch.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        holder.swatch.setLayoutParams(params);
        return holder;
    }
}
