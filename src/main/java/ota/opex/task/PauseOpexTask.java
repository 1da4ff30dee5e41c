/*
 * Asks the remote side to pause the OPEX download and reports to a Handler. A reply with a
 * non-zero taskStatus is forwarded as message 20000. A null reply or taskStatus 0 leads to up to
 * three getOpexUpdateInfo polls, 500 ms apart, whose bundle is sent as message 10000. Exceptions,
 * including an interrupted sleep, are logged and no message follows.
 */
package ota.opex.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.oplus.ota.opex.OpexRequest;
import ota.util.Logger;
public final class PauseOpexTask implements Runnable
{
    private final Context context;
    private final Handler handler;

    public PauseOpexTask(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        try {
            Bundle bundle = OpexRequest.callRemote(this.context, "pauseDownloadOpex");
            Handler handler = this.handler;

            if(null == bundle || 0 == bundle.getInt("taskStatus")) {
                for(int i = 0; i < 3; ++i) {
                    Thread.sleep(500L);
                    Bundle bundle3 = OpexRequest.callRemote(this.context, "getOpexUpdateInfo");
                    if(null != bundle3) {
                        int i1 = bundle3.getInt("opexStatus");

                        // A status above 1 is sent and stops polling; otherwise only the third
                        // poll (i == 2) is sent, and a null poll sends nothing.
                        if(i1 > 1) {
                            Message message1 = handler.obtainMessage(10000);
                            message1.setData(bundle3);
                            handler.sendMessage(message1);
                            break;
                        } else if (2 == i) {
                            Message message2 = handler.obtainMessage(10000);
                            message2.setData(bundle3);
                            handler.sendMessage(message2);
                        }
                    }
                }
            }
            else {
                Message message = handler.obtainMessage(20000);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        } catch(Exception e) {
            Logger.error("PauseDownloadOpexTask", "pause download opex failed:"+e.toString()+" msg:"+e.getMessage());
        }
    }
}
