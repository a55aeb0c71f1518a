/*
 * Builds the thumbnail row and marks the first path that contains the chosen name.
 */
package unnamed;

import android.content.Context;

/**
 * The editor's row of filter thumbnails (asset paths). The marked one is the first whose path
 * contains the chosen filter's name, so the editor's first name "nat_filter_01" (no folder, no
 * extension) marks filters/nat_filter_01.jpg.
 */
public class ToolAdapter extends ItemAdapter
{
    public ToolAdapter(String[] paths, Context context, String selectedPath)
    {
        // The index is computed before the superclass is built, from the same array it receives.
        super(paths, context, indexOf(paths, selectedPath), 1);
    }

    private static int indexOf(String[] paths, String selectedPath)
    {
        for (int i = 0; i < paths.length; i++)
        {
            // This is a substring test taken in array order. A chosen name that is part of several
            // paths marks the first of them.
            if (paths[i].contains(selectedPath))
            {
                return i;
            }
        }
        // No match gives -1 to the superclass.
        return -1;
    }
}
