// Stand-in for the backup SDK's BRPluginHandler: the host-side channel a plugin reports progress on.
package com.heytap.backup.sdk.component;

import android.os.Bundle;

public interface BRPluginHandler {
    void updateProgress(Bundle progress);
}
