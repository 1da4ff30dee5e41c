/*
 * Reacts only to messages with priority 4105, casting them to DownloadTaskListener and passing
 * them with the context to the initializer's init. Other priorities, or a null initializer, do
 * nothing.
 */
package app.events;

import android.content.Context;

import init.ComponentInitializer;
import push.message.DownloadTaskListener;
import push.message.MessageBase;

public final class DeviceEventHandler implements EventHandler {
    @Override
    public final void dispatch(Context context, MessageBase message, ComponentInitializer componentInitializer) {
        if (message.getPriority() == 4105) {
            DownloadTaskListener castedMessage = (DownloadTaskListener) message;
            if (componentInitializer != null) {
                componentInitializer.init(context, castedMessage);
            }
        }
    }
}
