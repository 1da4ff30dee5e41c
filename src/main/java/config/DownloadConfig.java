/*
 * Holds the download thread count, which defaults to 3; setThreadNum ignores zero or negative
 * values and keeps the previous count.
 */
package config;

import ota.util.Logger;

public final class DownloadConfig
{
    private int threadNum = 3;

    public final int getThreadNum()
    {
        return threadNum;
    }

    public final void setThreadNum(int threadNum)
    {
        if (threadNum <= 0)
        {
            Logger.w("Config", "download thread num <= 0, use default");
            return;
        }

        this.threadNum = threadNum;
    }
}
