/*
 * Runnable that calls ServerConfig.refresh only while Logger.debugEnabled is true and otherwise
 * does nothing.
 */
package app.ota.core;

import ota.util.Logger;
public final class DeferredTask implements Runnable
{
    @Override
    public final void run()
    {
        if (Logger.debugEnabled)
        {
            ServerConfig.refresh();
        }
    }
}
