package app.upgrade.dialog;

import android.content.Context;

import com.oplus.sau.common.R;

public abstract class BaseRunningDialog {
    protected Context context;
    
    public BaseRunningDialog(Context context) {
        this.context = context;
        String message = context.getResources().getString(R.string.sau_dialog_upgrade_running);
        int state = config.DialogConfig.getDialogType();
        // The dialog type is passed as the progress value. As in any constructor call, the
        // subclass override runs before the subclass's own fields are initialized.
        updateProgress(state, message);
    }
    
    public abstract void updateProgress(int progress, String message);
    
    public abstract void hide();
}
