package app.upgrade.dialog;

/**
 * What the update dialogs' buttons ask for.
 */
public interface UpgradeActionHandler {
    /**
     * One method per kind of button, called when that button is pressed.
     */
    void onInstallNow();

    void onLater();

    void onDownloadInstall();

    void onExit();
}
