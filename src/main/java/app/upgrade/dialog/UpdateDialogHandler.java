/*
 * Routes dialog button ids to one shared static UpgradeActionHandler. Each method maps the
 * positive and negative buttons to a pair of actions and ignores every other id, such as the
 * neutral button.
 */
package app.upgrade.dialog;

import android.content.DialogInterface;

public final class UpdateDialogHandler {
    /**
     * This must be set through setHandler before any method gets a positive or negative id, or the
     * call throws NullPointerException.
     */
    private static UpgradeActionHandler handler;

    public static void setHandler(UpgradeActionHandler dlgHandler) {
        handler = dlgHandler;
    }

    public static void handleDialogChoice(int id) {
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                handler.onInstallNow();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                handler.onLater();
                break;
        }
    }

    public static void handleExitChoice(int id) {
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                handler.onDownloadInstall();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                handler.onExit();
                break;
        }
    }


    /**
     * Positive downloads and installs, and negative defers.
     */
    public static void handleDownloadChoice(int id) {
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                handler.onDownloadInstall();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                handler.onLater();
                break;
        }
    }


    /**
     * Positive installs now, and negative exits.
     */
    public static void handleInstallChoice(int id) {
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                handler.onInstallNow();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                handler.onExit();
                break;
        }
    }
}
