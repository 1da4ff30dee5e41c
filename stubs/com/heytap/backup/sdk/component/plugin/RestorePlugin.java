// Stand-in for the backup SDK's RestorePlugin: a plugin the host drives to read the app's data back.
package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class RestorePlugin extends BRPlugin {
    public abstract void onRestore(Bundle params);
}
