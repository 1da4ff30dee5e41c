// Stand-in for the vendor framework's OplusRecoverySystem (com.oplus.ota.OplusRecoverySystem),
// which hands update packages to recovery and reboots into it; no registry serves it. This
// stand-in does the first half plainly: it checks the package files and writes the recovery
// command file naming them (under the app's files dir, as a device-less host has no /cache).
// Rebooting is left to the platform PowerManager, which a host without a device does not do.
package com.oplus.ota;

import android.content.Context;
import android.os.PowerManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public final class OplusRecoverySystem {

    public static void installOplusOtaPackage(Context context, List<File> packages) throws IOException {
        writeCommand(context, packages, "--update_package=");
        reboot(context);
    }

    public static void oplusInstallPackageList(Context context, List<File> packages) throws IOException {
        writeCommand(context, packages, "--update_package=");
        reboot(context);
    }

    /** A silent install: the same command, marked so recovery shows no screen. */
    public static void installOplusSauPackageSpecial(Context context, List<File> packages) throws IOException {
        writeCommand(context, packages, "--special_update_package=");
        reboot(context);
    }

    private static void writeCommand(Context context, List<File> packages, String argument) throws IOException {
        if (packages == null || packages.isEmpty()) {
            throw new IOException("no update package");
        }
        File dir = new File(context.getFilesDir(), "recovery");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (FileWriter writer = new FileWriter(new File(dir, "command"))) {
            for (File file : packages) {
                if (!file.exists()) {
                    throw new IOException("missing update package " + file);
                }
                writer.write(argument + file.getAbsolutePath() + "\n");
            }
        }
    }

    private static void reboot(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            pm.reboot("recovery-update");
        }
    }
}
