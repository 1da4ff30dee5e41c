/*
 * Runs one of two remote OPEX requests on the calling thread and reports results to a Handler as
 * Messages carrying a Bundle. Task type 0 starts a download, and any other type queries for an
 * update. A reply with a non-zero taskStatus is forwarded as message 20000, while taskStatus 0
 * triggers up to three getOpexUpdateInfo polls whose bundle is sent as message 10000. The query
 * branch also turns a null reply into a synthetic status bundle, so the handler still hears back.
 * Exceptions are logged and end the task.
 */
package ota.opex.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.oplus.ota.opex.OpexRequest;
import ota.util.Logger;
public final class OpexRequestTask implements Runnable
{
    private final Context context;
    private final Handler handler;
    /**
     * 0 selects the download branch; every other value selects the query branch.
     */
    public final int taskType;

    public OpexRequestTask(Context context, Handler handler, int type)
    {
        this.taskType = type;
        this.context = context;
        this.handler = handler;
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
                    Bundle bundle = OpexRequest.callRemote(ctx, "downloadOpex");

                    // A null reply is treated like taskStatus 0 here and leads to polling, unlike
                    // the query branch, which answers a null reply directly.
                    if(null == bundle || 0 == bundle.getInt("taskStatus")) {
                        // Three polls, one second apart: the first status above 0 is sent and ends
                        // polling, and the third poll (i == 2) is sent whatever its status; null
                        // results send nothing.
                        for(; i < 3; i++) {
                            Thread.sleep(1000L);
                            Bundle bundle1 = OpexRequest.callRemote(ctx, "getOpexUpdateInfo");
                            if(null != bundle1) {
                                int i1 = bundle1.getInt("opexStatus");

                                if(i1 > 0) {
                                    Message message1 = handler.obtainMessage(10000);
                                    message1.setData(bundle1);
                                    handler.sendMessage(message1);
                                    break;
                                }

                                if(2 == i) {
                                    Message message2 = handler.obtainMessage(10000);
                                    message2.setData(bundle1);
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
                    Logger.error("DownloadOpexTask", "download opex failed:"+e.toString()+" msg:"+e.getMessage());
                }
                break;
            }
            default: {// any other task type queries for an update
                try {
                    Bundle bundle2 = OpexRequest.callRemote(ctx, "queryOpexUpdate");
                    // With no reply, a bundle with opexStatus -1 and empty JSON extra data is sent
                    // as 10000, so the handler is not left without a message.
                    if(null == bundle2) {
                        Bundle bundle3 = new Bundle();
                        bundle3.putInt("opexStatus", -1);
                        bundle3.putString("opexExtraData", "{}");

                        Message message3 = handler.obtainMessage(10000);
                        message3.setData(bundle3);
                        handler.sendMessage(message3);
                    } else if (0 == bundle2.getInt("taskStatus")) {
                        // Three polls, two seconds apart. Any status of 0 or more counts as a
                        // result, so only -1 keeps polling.
                        while(i < 3) {
                            Thread.sleep(2000L);
                            Bundle bundle5 = OpexRequest.callRemote(ctx, "getOpexUpdateInfo");
                            if(null != bundle5) {
                                // An exception while reading the status is logged and polling
                                // continues, still reaching the final-poll send at i == 2.
                                try {
                                    int i2 = bundle5.getInt("opexStatus");
                                    if(i2 > -1) {
                                        Message message4 = handler.obtainMessage(10000);
                                        message4.setData(bundle5);
                                        handler.sendMessage(message4);
                                        break;
                                    }
                                } catch(Exception e) {
                                    Logger.error("QueryOpexUpdateTask","get opex update info exception:"+e.getMessage());
                                }

                                if(2 == i) {
                                    Message message5 = handler.obtainMessage(10000);
                                    message5.setData(bundle5);
                                    handler.sendMessage(message5);
                                }
                            }
                            ++i;
                        }
                    } else {
                        // A non-zero taskStatus is forwarded unchanged as message 20000 without
                        // polling.
                        Message message6 = handler.obtainMessage(20000);
                        message6.setData(bundle2);
                        handler.sendMessage(message6);
                    }
                } catch(Exception e) {
                    Logger.error("QueryOpexUpdateTask", "query opex failed:" + e.toString() + " msg:" + e.getMessage());
                }
            }
        }
    }
}
