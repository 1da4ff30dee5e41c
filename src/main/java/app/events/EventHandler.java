/*
 * Contract for handlers that act on a message, given a context and a component initializer that
 * implementations check for null.
 */
package app.events;

import android.content.Context;

import init.ComponentInitializer;
import push.message.MessageBase;

public interface EventHandler {
    void dispatch(Context context, MessageBase message,
                   ComponentInitializer componentInitializer);
}
