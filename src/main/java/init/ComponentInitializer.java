package init;

import android.content.Context;

import message.Callback;
import message.Component;
import message.Listener;

/**
 * Sets up a component and keeps a list of callbacks.
 */
public interface ComponentInitializer {
    void init(Context context, Component component);
    void addCallback(Callback callback);
    void removeCallback(Listener callback);
}
