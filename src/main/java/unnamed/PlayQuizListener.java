/*
 * Dismisses the quiz dialog, then calls the static NatureMain.openQuiz with the stored activity.
 * Both fields are set once, in the constructor.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.renmelix.naturephotoeditor.activity.NatureMain;

/**
 * The quiz dialog's Play: closes the dialog and opens the quiz.
 */
public class PlayQuizListener implements View.OnClickListener
{
    public NatureMain activity;
    public Dialog dialog;

    public PlayQuizListener(NatureMain activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        NatureMain.openQuiz(activity);
    }
}
