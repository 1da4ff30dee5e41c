// Stand-in for the feedback SDK's web-page header bridge: holds the context that the dialer
// intent of the operation-manual task is started from.
package bridge;

import android.content.Context;

public class HeaderInterface {
    public final Context context;

    public HeaderInterface(Context context) {
        this.context = context;
    }
}
