/*
 * Gives the app's screens a shared permission request that shows a rationale dialog first when
 * Android says one is due. The result arrives in the subclass's onRequestPermissionsResult under
 * the given request code.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Base of the app's screens. requestPermission explains the request with the rationale first
 * when Android says the user should see one, then asks.
 */
public class BaseActivity extends AppCompatActivity
{
    public void requestPermission(final String permission, String rationale, final int requestCode)
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
        {
            // The request is made only from the OK button. Cancel closes the dialog without
            // requesting, so no permission result callback follows.
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else
        {
            // With no rationale due, the system request is made at once.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
