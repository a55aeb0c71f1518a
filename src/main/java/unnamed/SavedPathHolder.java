/*
 * Static fields that every screen reads and writes directly. Each stays null until some code
 * assigns it.
 */
package unnamed;

import android.widget.ImageView;

/**
 * State shared between the editor, the fit screen and the share screen: the last saved file's
 * path, the tag of the view that filters render into, and the effect preview view.
 */
public class SavedPathHolder
{
    public static String path;
    public static Object selectedTag;
    public static ImageView effectImageView;
}
