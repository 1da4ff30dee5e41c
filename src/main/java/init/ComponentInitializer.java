/*
 * Declares setup with a Context and a DownloadTaskListener, plus adding and removing callbacks
 * typed by push message classes.
 */
package init;

import android.content.Context;

import push.message.CommandMessage;
import push.message.DownloadTask;
import push.message.DownloadTaskListener;

public interface ComponentInitializer {
    void init(Context context, DownloadTaskListener component);
    void addCallback(CommandMessage callback);
    void removeCallback(DownloadTask callback);
}
