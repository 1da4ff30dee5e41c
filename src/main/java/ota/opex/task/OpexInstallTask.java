/*
 * Runs one remote OPEX request on the calling thread and reports the outcome to a Handler as a
 * Message whose data is a Bundle. Task type 0 asks for an install, and every other type asks to
 * resume a download. When the remote reply is missing or has taskStatus 0, the task polls
 * getOpexUpdateInfo between Thread.sleep pauses and posts the status bundle as message 10000. Any
 * other reply is posted unchanged as message 20000. Because run blocks for up to about 20 seconds,
 * it belongs on a worker thread rather than the handler's; any exception, including an interrupted
 * sleep, is logged and ends the task without a message.
 */
package ota.opex.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.oplus.ota.opex.OpexRequest;
import app.prefs.DefaultPrefStore;
import ota.util.Logger;
public final class OpexInstallTask implements Runnable
{
    private final Context context;
    private final Handler handler;
    /**
     * Selects the branch in run: 0 installs, and any other value resumes a download.
     */
    public final int taskType;

    public OpexInstallTask(Context ctx, Handler h, int type)
    {
        this.taskType = type;
        this.context = ctx;
        this.handler = h;
    }

    @Override
    public final void run()
    {
        int type = this.taskType;
        Handler handler = this.handler;
        Context ctx = this.context;
        int i = 0;

        switch(type) {
            case 0: {
                try {
                    Bundle bundle = OpexRequest.callRemote(ctx, "installOpex");
                    // A missing reply or taskStatus 0 leads to polling; a non-zero taskStatus
                    // skips polling and the raw reply goes out as message 20000.
                    if(null == bundle || 0 == bundle.getInt("taskStatus")) {
                        // Up to 10 polls, 2 seconds apart, so about 20 seconds at most; a null
                        // poll result is skipped without sending anything.
                        for(; i < 10; i++) {
                            Thread.sleep(2000L);
                            Bundle bundle2 = OpexRequest.callRemote(ctx, "getOpexUpdateInfo");
                            if (null != bundle2) {
                                int i1 = bundle2.getInt("opexStatus");
                                // If the store yields the 0x7fffffff fallback (Integer.MAX_VALUE),
                                // no int can exceed it, so only -1 ends polling early; with a
                                // stored 3, for example, a polled 4 is sent and stops the loop.
                                if (i1 > DefaultPrefStore.getInstance().getIntOrDefault(0x7fffffff, "opex_update_state") ||i1 == -1) {
                                    Message message1 = handler.obtainMessage(10000);
                                    message1.setData(bundle2);
                                    handler.sendMessage(message1);
                                    break;
                                }

                                // The tenth poll sends its bundle whatever the status, so the
                                // handler gets a final answer unless that poll returned null.
                                if(9 == i) {
                                    Message message2 = handler.obtainMessage(10000);
                                    message2.setData(bundle2);
                                    handler.sendMessage(message2);
                                }
                            }
                        }
                    } else {
                        Message message = handler.obtainMessage(20000);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } catch(Exception e) {
                    Logger.error("InstallOpexTask", "install opex failed:"+e.toString()+" msg:"+e.getMessage());
                }
                break;
            }
            default: {// any other task type resumes the download
                try {
                    Bundle bundle3 = OpexRequest.callRemote(ctx, "resumeDownloadOpex");
                    // Only a reply with a non-zero taskStatus is forwarded as 20000, and the break
                    // leaves the switch without polling.
                    if((null != bundle3) && (0 != bundle3.getInt("taskStatus"))) {
                        Message message3 = handler.obtainMessage(20000);
                        message3.setData(bundle3);
                        handler.sendMessage(message3);
                        break;
                    } else {
                        // Up to 3 polls, 500 ms apart: a status above 0 is sent and returns at
                        // once, the third poll (i == 2) is sent regardless, and null results send
                        // nothing.
                        while(i < 3) {
                            Thread.sleep(500L);
                            Bundle bundle5 = OpexRequest.callRemote(ctx, "getOpexUpdateInfo");
                            if(null != bundle5) {
                                int i2 = bundle5.getInt("opexStatus");

                                if(i2 > 0) {
                                    Message message4 = handler.obtainMessage(10000);
                                    message4.setData(bundle5);
                                    handler.sendMessage(message4);
                                    return;
                                }

                                if(2 == i) {
                                    Message message5 = handler.obtainMessage(10000);
                                    message5.setData(bundle5);
                                    handler.sendMessage(message5);
                                }
                            }
                            ++i;
                        }
                    }
                } catch(Exception e) {
                    Logger.error("ResumeDownloadTask", "resume download opex failed:" + e.toString() + " msg:" + e.getMessage());
                }
            }
        }
    }
}
