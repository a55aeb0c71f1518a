/*
 * Fills the editor's tool row with filter thumbnails after a layout pass. It builds a ToolAdapter
 * from edit.assetNames, with the current filterName marked. Each tap stores the tapped path and
 * reapplies the filters.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import com.renmelix.naturephotoeditor.activity.NatureEdit;

/**
 * Run once at the editor's next layout after the effects button: fills the tool row with the
 * filter thumbnails of edit.assetNames. A tap picks that filter and filters the image again.
 */
public class FilterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    private final NatureEdit edit;

    public FilterLayoutListener(NatureEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public void onGlobalLayout()
    {
        // Global layout fires on every layout pass, so the listener removes itself first;
        // otherwise each pass would build and attach a new adapter.
        edit.mainRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        edit.editorAdapter = new ToolAdapter(edit.assetNames, edit, edit.filterName);
        edit.editorAdapter.itemClickListener = new ItemAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View v, String path, int index)
            {
                edit.filterName = path;
                edit.applyFilters();
            }
        };
        edit.mainRecycler.setAdapter(edit.editorAdapter);
    }
}
