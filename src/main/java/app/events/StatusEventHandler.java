/*
 * Reacts only to messages with priority 4103, casting them to DownloadTask and removing them as
 * callbacks from the component initializer. Other priorities, or a null initializer, are ignored.
 */
package app.events;

import android.content.Context;

import init.ComponentInitializer;
import push.message.DownloadTask;
import push.message.MessageBase;

public final class StatusEventHandler implements EventHandler {
    @Override
    public final void dispatch(Context context,
                                MessageBase message, ComponentInitializer componentInitializer) {
        if (message.getPriority() == 4103) {
            DownloadTask castedMessage = (DownloadTask) message;
            if (componentInitializer != null) {
                componentInitializer.removeCallback(castedMessage);
            }
        }
    }
}
