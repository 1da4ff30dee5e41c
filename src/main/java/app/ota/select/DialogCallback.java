package app.ota.select;

import android.content.DialogInterface;

/**
 * Buttons of the dialog that confirms turning auto download off: the answer goes back to the
 * settings screen with the chosen and the previous download type.
 */
public final class DialogCallback implements DialogInterface.OnClickListener {

    public final OtaFeatureSelectFragment fragment;
    public final int downloadType;
    public final int networkType;

    public DialogCallback(OtaFeatureSelectFragment fragment, int downloadType, int networkType) {
        this.fragment = fragment;
        this.downloadType = downloadType;
        this.networkType = networkType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fragment gets the pressed button and both stored values before the dialog is
        // dismissed, so every button closes the dialog whatever the fragment does.
        OtaFeatureSelectFragment.onCloseAutoDownloadDialogResult(fragment, downloadType, networkType, which);
        dialog.dismiss();
    }
}
