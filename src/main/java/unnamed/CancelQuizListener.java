/*
 * Dismisses the held quiz dialog on click. The activity reference is stored alongside it, but the
 * click touches only the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.renmelix.naturephotoeditor.activity.NatureMain;

/**
 * The quiz dialog's Cancel: closes the dialog.
 */
public class CancelQuizListener implements View.OnClickListener
{
    public NatureMain activity;
    public Dialog dialog;

    public CancelQuizListener(NatureMain activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
