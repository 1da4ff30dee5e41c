package app.upgrade.dialog;

import android.content.Context;

import com.oplus.sau.common.R;

public abstract class BaseRunningDialog {
    protected Context context;
    
    public BaseRunningDialog(Context context) {
        this.context = context;
        String message = context.getResources().getString(R.string.sau_dialog_upgrade_running);
        int style = config.DialogConfig.getDialogType();
        // The dialog type is the style. As in any constructor call, the subclass override runs
        // before the subclass's own fields are initialized.
        updateProgress(style, message);
    }
    
    public abstract void updateProgress(int style, String message);
    
    public abstract void show();
}
