/*
 * Runnable whose run just calls OTAApplication.init, so initialization can be posted to a thread
 * or executor.
 */
package app.ota.init;

import com.oplus.ota.OTAApplication;

public final class OtaInitRunnable implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        OTAApplication.init();
    }
}
