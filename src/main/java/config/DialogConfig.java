package config;

/**
 * The type of the update dialog the host asked for (the states the dialogs switch on: 1 mobile
 * network prompt, 2 downloaded prompt, 6 to 9 install or download choices). Nothing in this app
 * sets it, so it reads 0.
 */
public final class DialogConfig {
    /**
     * Volatile, so a read on any thread sees the latest written value.
     */
    private static volatile int dialogType;

    public static int getDialogType() {
        return dialogType;
    }
}
