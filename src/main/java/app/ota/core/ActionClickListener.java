/*
 * Handles a dialog button click in one of two modes fixed at construction: the NoticeDialogManager
 * constructor forwards the click to NoticeDialogManager.handleDownloadDialogClick with the stored
 * context, while the String constructor opens that string as a URL in the browser and then
 * dismisses the dialog.
 */
package app.ota.core;

import android.content.Context;
import android.content.DialogInterface;

import com.oplus.common.OtaCommonUtil;
import ota.util.Logger;
/**
 * One listener class serves two dialog kinds, chosen by action. ACTION_UPDATE passes the click to
 * NoticeDialogManager. ACTION_COMPAT opens payload in a browser.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {

    public final Context context;
    /**
     * Holds a NoticeDialogManager when action is ACTION_UPDATE and a String otherwise; onClick
     * casts it by action, so the two must stay paired exactly as the constructors set them.
     */
    public final Object payload;
    public final int action;

    static final int ACTION_UPDATE = 0;
    static final int ACTION_COMPAT = 1;

    public ActionClickListener(NoticeDialogManager handler, Context context) {
        this.action = ACTION_UPDATE;
        this.payload = handler;
        this.context = context;
    }

    public ActionClickListener(Context context, String packagePath) {
        this.action = ACTION_COMPAT;
        this.context = context;
        this.payload = packagePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action == ACTION_UPDATE) {
            NoticeDialogManager.handleDownloadDialogClick((NoticeDialogManager) payload, context, dialog, which);
            return;
        }
        String packagePath = (String) payload;
        Logger.debug("OTADialogHelper", "user agree jump to the needed activity");
        OtaCommonUtil.openUrlInBrowser(context, packagePath);
        dialog.dismiss();
    }
}
