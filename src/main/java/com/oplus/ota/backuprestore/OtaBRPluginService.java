/*
 * Declares a plugin service that adds nothing to the BRPluginService it extends.
 */
package com.oplus.ota.backuprestore;

import com.heytap.backup.sdk.component.BRPluginService;

public class OtaBRPluginService extends BRPluginService {
}
