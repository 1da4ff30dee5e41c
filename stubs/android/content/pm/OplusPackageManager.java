// Stand-in for the vendor framework's OplusPackageManager (android.content.pm), which no registry
// serves; only the system update info is stood in for. It reads what recovery leaves after an
// install: /cache/recovery/last_install holds the package path on its first line, "1" or "0"
// (success) on its second, and "error: N" lines on failure.
package android.content.pm;

import android.content.Context;
import android.os.RemoteException;

import com.oplus.ota.OplusSystemUpdateInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class OplusPackageManager {
    private static final File LAST_INSTALL = new File("/cache/recovery/last_install");
    private OplusPackageManager() {
    }

    public static OplusPackageManager getOplusPackageManager(Context context) {
        return new OplusPackageManager();
    }

    /** Not updated when recovery left no install record. */
    public OplusSystemUpdateInfo getSystemUpdateInfo() throws RemoteException {
        if (!LAST_INSTALL.exists()) {
            return new OplusSystemUpdateInfo(false, 0, false, 0, "");
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(LAST_INSTALL))) {
            String packagePath = reader.readLine();
            boolean success = "1".equals(String.valueOf(reader.readLine()).trim());
            int failedType = 0;
            String failedMsg = "";
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("error:")) {
                    failedMsg = line.trim();
                    try {
                        failedType = Integer.parseInt(line.substring("error:".length()).trim());
                    } catch (NumberFormatException e) {
                        failedType = -1;
                    }
                }
            }
            // The update app downloads its packages under /data/ota_package.
            boolean byThisApp = packagePath != null && packagePath.contains("/ota_package/");
            return new OplusSystemUpdateInfo(true, byThisApp ? 1 : 2, success, failedType, failedMsg);
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
