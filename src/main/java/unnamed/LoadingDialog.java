/*
 * A modal spinner dialog with no title bar.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The plain progress dialog shown while the erase screen and the editor save their result.
 */
public class LoadingDialog extends Dialog
{
    public LoadingDialog(Activity activity)
    {
        super(activity);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
    }
}
