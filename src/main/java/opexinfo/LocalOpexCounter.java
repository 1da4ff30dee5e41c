package opexinfo;

import java.io.File;

/**
 * Counts the opex packages mounted on the device: one directory per business code under the
 * opex mount directory (/data/oplus/os/opex/mount/<businessCode>/<versionCode>).
 */
public final class LocalOpexCounter {
    private static final String MOUNT_DIR = "/data/oplus/os/opex/mount";

    private LocalOpexCounter() {
    }

    public static int count() {
        // listFiles gives null when the mount directory is missing or unreadable, which counts as
        // zero packages.
        File[] business = new File(MOUNT_DIR).listFiles(File::isDirectory);
        if (business == null) {
            return 0;
        }
        int count = 0;
        for (File dir : business) {
            File[] versions = dir.listFiles(File::isDirectory);
            // A business directory counts once, however many version directories it holds, and not
            // at all when it is empty.
            if (versions != null && versions.length > 0) {
                count++;
            }
        }
        return count;
    }
}
