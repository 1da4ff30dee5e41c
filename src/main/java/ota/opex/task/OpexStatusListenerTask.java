/*
 * Polls getOpexUpdateInfo once a second on a background-priority thread and forwards status
 * changes to a Handler as message 10000. Statuses 1, 2 and 3 are sent on every poll. A fixed set
 * of other statuses is checked against the stored opex_update_state, and all remaining statuses
 * are ignored. The loop runs until the need_shut_down preference becomes true; it is read only
 * after each sleep, so stopping takes up to about a second.
 */
package ota.opex.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.oplus.ota.opex.OpexRequest;
import app.prefs.DefaultPrefStore;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
public final class OpexStatusListenerTask implements Runnable
{
    private final Context context;
    private final Handler handler;

    public OpexStatusListenerTask(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        // 10 equals Process.THREAD_PRIORITY_BACKGROUND, below normal priority, since this loop
        // runs continuously.
        android.os.Process.setThreadPriority(10);
        int opexStatus;
        do {
            Bundle bundle = OpexRequest.callRemote(this.context, "getOpexUpdateInfo");
            if(null != bundle) {
                opexStatus = bundle.getInt("opexStatus");
                LogMessageBuilder.logValue("opexStatus:", opexStatus, "ListenOpexStatueTask");

                if(opexStatus == 1 || opexStatus == 2 || opexStatus == 3) {
                    Message message = handler.obtainMessage(10000);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else if(opexStatus == -1 || opexStatus == 4 || opexStatus == 5 || opexStatus == 11 || opexStatus == 12
                        || opexStatus == 20 || opexStatus == 21 || opexStatus == 22) {
                    // these statuses are only reported when they differ from the stored update state
                    int opexState = DefaultPrefStore.getInstance().getIntOrDefault(0x7fffffff, "opex_update_state");
                    // If the store yields the 0x7fffffff fallback, nothing is sent; for example,
                    // with a stored 4, a polled 5 is sent on every poll until the stored state
                    // changes.
                    if(opexState != 2147483647 && opexStatus != opexState) {
                        Message message = handler.obtainMessage(10000);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            }
            try {
                Thread.sleep(1_000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (!DefaultPrefStore.getInstance().getBooleanOrDefault("need_shut_down", false));
        // The flag is cleared after stopping, so a later listener reading the same store does not
        // exit after its first poll.
        DefaultPrefStore.getInstance().setBoolean("need_shut_down", false);
        Logger.info("ListenOpexStatueTask", "need to shut down...");
    }
}
