package cota;

/**
 * Takes part in an install: told just before the update packages are handed over, so it can put
 * its own (customisation) package in place first.
 */
public interface UpdateHost {
    /**
     * Has no result, so it cannot stop the install through a return value.
     */
    void onBeforeInstall();
}
