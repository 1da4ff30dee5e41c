/*
 * Shows the update_at_night toast on every dismissal of the dialog, whichever button or back
 * action closed it; duration 0 is Toast.LENGTH_SHORT.
 */
package app.ota.core;

import com.oplus.ota.R;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

final class NightUpdateDismissListener implements DialogInterface.OnDismissListener {

    final Context context;

    NightUpdateDismissListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Toast.makeText(context, R.string.update_at_night, 0).show();
    }
}
