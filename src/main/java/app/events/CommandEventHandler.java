/*
 * Reacts only to messages with priority 4098, casting them to CommandMessage and adding them as
 * callbacks on the component initializer. Other priorities, or a null initializer, do nothing.
 */
package app.events;

import android.content.Context;

import init.ComponentInitializer;
import push.message.CommandMessage;
import push.message.MessageBase;

public final class CommandEventHandler implements EventHandler {
    @Override
    public final void dispatch(Context context,
            MessageBase message, ComponentInitializer componentInitializer) {
        if (message.getPriority() == 4098) {
            CommandMessage castedMessage = (CommandMessage) message;
            if (componentInitializer != null) {
                componentInitializer.addCallback(castedMessage);
            }
        }
    }
}
