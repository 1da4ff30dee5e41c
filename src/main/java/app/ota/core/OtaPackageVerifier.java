/*
 * Checks one or more OTA update packages against the running device and returns 0 when all pass,
 * or else the negative code of the first failing check. verifyPackages walks the list in order.
 * When several packages are given, the first one whose metadata can be read, and which has a
 * successor, supplies its component-version entries; each later package is set to state 1 and
 * receives that map. State-0 packages get NV id, project number, security patch, version prefix
 * and number checks, while state-1 packages get component checks instead. Every package gets
 * certificate, ota-type, build-type and android-version handling, and a base-version check unless
 * a downgrade marker skips it. Several outcomes are written to DefaultPrefStore along the way, and
 * failures set flags and may be reported.
 */
package app.ota.core;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import app.download.StringBuildHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import com.oplus.common.OtaCommonUtil;
import ota.util.DeviceInfo;
import ota.util.AppConstants.ErrorCodes;
import ota.util.Logger;
import ota.AbUpdateUtils;
import ota.report.OtaReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class OtaPackageVerifier
{
    /**
     * One package file together with its metadata lines, which are read lazily, a verification
     * state, and the component map that verifyPackages attaches to later packages.
     */
    public static final class PackageSource
    {
        /**
         * Raw lines of the package metadata; verifyPackages reads them both as a list and through
         * AbUpdateUtils.toKeyValueMap.
         */
        private List<String> metadataLines;
        /**
         * 0 means the package gets the device-identity checks; 1, set by markVerified, means it
         * follows the component source in a multi-package list and gets the component checks.
         */
        private int state = 0;
        private File file;
        /**
         * Component-version entries copied from the source package; null when that package had no
         * check_components_prop=true line.
         */
        private Map<String,String> metadata;

        private PackageSource()
        {
        }

        public PackageSource(String fileName)
        {
            this.file = new File(fileName);
        }

        /**
         * Takes metadata lines that are already available, so getMetadataLines never has to open
         * the zip for this package.
         */
        public PackageSource(String fileName ,ArrayList<String> metadataLines)
        {
            this.file = new File(fileName);
            this.metadataLines = metadataLines;
        }

        public final Map<String,String> getMetadata()
        {
            return metadata;
        }

        public final File getFile()
        {
            return file;
        }

        public final List<String> getMetadataLines()
        {
            // The zip entry is read only once and then cached; if the read yields null, the field
            // stays null and the next call reads again.
            if (metadataLines == null)
            {
                metadataLines = AbUpdateUtils.readZipEntryLines(
                    file, "META-INF/com/android/metadata");
            }
            return metadataLines;
        }

        public final int getState()
        {
            return state;
        }

        /**
         * Stores the reference as given; verifyPackages hands the same map instance, or null, to
         * every state-1 package.
         */
        public final void setMetadata(HashMap<String,String> metadata)
        {
            this.metadata = metadata;
        }

        /**
         * Called by verifyPackages on each package after the component source, which switches the
         * package to the component-check branch.
         */
        public final void markVerified()
        {
            state = 1;
        }
    }

    /**
     * Needs exactly 8 characters and otherwise returns an empty string. Each character is parsed
     * as a decimal digit and weighted by a power of two counted from the right, so the right four
     * and the left four characters each become one value, written in hex without padding. For
     * "00001010" the left half gives "0" and the right half gives "a". A non-digit character
     * throws NumberFormatException.
     */
    private static String toSwappedHex(String hex)
    {
        String swapped = "";
        if (TextUtils.isEmpty(hex) || hex.length() != 8)
        {
            return swapped;
        }
        int index = 4;
        int i = hex.length() - 1;
        int pow = 0;
        int val = 0;

        // This first pass covers indexes 7 down to 4 and leaves i at 3, so the second loop picks
        // up from there.
        while (i >= index)
        {
            int num = Integer.parseInt("" + hex.charAt(i));
            val += Math.pow(2, (double) (pow++)) * num;
            --i;
        }
        String beforeValue = Integer.toHexString(val);
        // The weight and sum are reset so the left half is valued on its own, starting again at
        // 2^0.
        index = 0;
        pow = 0;
        val = 0;

        while (i >= index)
        {
            int num = Integer.parseInt("" + hex.charAt(i));
            val += Math.pow(2, (double) (pow++)) * num;
            --i;
        }
        String afterValue = Integer.toHexString(val);
        // The left half's text is passed first and the right half's second.
        swapped = StringBuildHelper.concatStrings(afterValue, beforeValue);
        return swapped;
    }

    /**
     * Uses the same 8-character rule, but weights all eight characters as one number from the
     * right, so the hex result has no leading zero: "00001010" gives 10, hex "a", and "00010010"
     * gives 16+2=18, hex "12".
     */
    private static String toReversedHex(String hex)
    {
        String reversed = "";
        if (TextUtils.isEmpty(hex) || hex.length() != 8)
        {
            return reversed;
        }
        int i = hex.length() - 1;
        int pow = 0;
        int val = 0;

        while (i >= 0)
        {
            int num = Integer.parseInt("" + hex.charAt(i));
            val += Math.pow(2, (double) (pow++)) * num;
            --i;
        }
        reversed = Integer.toHexString(val);
        return reversed;
    }

    /**
     * Returns -6 for a null list and 0 for an empty one, because the loop never runs and the
     * failure block is skipped when result is 0. mode is used only in the failure report; local
     * chooses the local certificate check and enables the forbid_ota_local_update rule.
     */
    public static int verifyPackages(final Context context,
        final List<PackageSource> packages, final int mode, final boolean local)
    {
        int result = -6;
        if (packages == null)
        {
            return result;
        }

        result = 0;
        PackageSource source = null;
        HashMap<String,String> b_map = null;
        List<String> b_fs = null;

        Iterator<PackageSource> it = packages.iterator();

        // The loop stops at the first nonzero result, so each continue below sets a code and ends
        // verification, and later packages are never checked.
        while ((result == 0) && (it.hasNext()))
        {
            source = it.next();
            //
            // The first of several packages supplies the component versions
            // that the following packages are checked against.
            //
            if (it.hasNext() && (b_fs == null))
            {
                // If this read returns null, b_fs stays null, and the next package that has a
                // successor becomes the source instead. A single-package list never enters this
                // branch, so its package stays at state 0.
                b_fs = source.getMetadataLines();
                if (b_fs == null)
                {
                    b_map = null;
                }
                else
                {
                    b_map = new HashMap<>();
                    boolean merge = false;
                    for (String f : b_fs)
                    {
                        if (f.contains("_componet_version_") &&
                            f.contains("="))
                        {
                            // Splits at the first '='; for example,
                            // "from_componet_version_modem=A1" stores the key
                            // "from_componet_version_modem" with the value "A1".
                            int index = f.indexOf("=");
                            b_map.put(f.substring(0, index),
                                f.substring(index + 1));

                        }
                        if (f.contains("check_components_prop=true"))
                        {
                            merge = true;
                        }
                    }
                    // Without a check_components_prop=true line, later packages get a null map and
                    // skip the consistency loop; b_fs stays set, so they are still marked state 1.
                    if (!merge)
                    {
                        b_map = null;
                    }
                }
            }
            else if (b_fs != null)
            {
                source.markVerified();
                source.setMetadata(b_map);
            }
            if (source == null)
            {
                result = -6;
            }
            else
            {
                try
                {
                    // Written before any check, so after a failure the key holds the failing
                    // package's path, and after success it holds the last package's path.
                    DefaultPrefStore.getInstance().putString("ab_update_pkg_path",
                        source.getFile().getPath());

                    // Fails with -124 on virtual A/B when verity is not enforced; the test does
                    // not look at the package, so the first package already stops the loop.
                    if (OtaCommonUtil.isVerityNotEnforced() && AbUpdateUtils.isVirtualAbEnabled())
                    {
                        result = -124;
                        Logger.error("VerifyOTAPackageUtil", "vab update, dm-verity disable cannot update");
                        continue;
                    }

                    File pkg = source.getFile();
                    // The certificate check is skipped when the path is missing or is not a
                    // regular file, and verification goes straight on to reading the metadata.
                    if (pkg.exists() && pkg.isFile())
                    {
                        if (local)
                        {
                            int verifyCertRet = OtaCommonUtil.verifyLocalPackageCert(pkg);
                            // Any return other than 1 is reported with that raw value and then
                            // mapped to -19; the local path and the zip path share this rule.
                            if (verifyCertRet != 1)
                            {
                                OtaReporter.reportVerifyCertFailed(verifyCertRet, context);
                                result = -19;
                                continue;
                            }
                        } else
                        {
                            int verifyCertRet = OtaCommonUtil.verifyZipPackageCert(pkg);
                            if (verifyCertRet != 1)
                            {
                                OtaReporter.reportVerifyCertFailed(verifyCertRet, context);
                                result = -19;
                                continue;
                            }
                        }
                    }

                    List<String> metadataLines = source.getMetadataLines();
                    // A null map gives -35, and a map without an ota-type key gives -34.
                    Map<String,String> metadataMap = AbUpdateUtils.toKeyValueMap(metadataLines);
                    if (metadataMap == null)
                    {
                        result = -35;
                        continue;
                    }

                    if (!metadataMap.containsKey("ota-type"))
                    {
                        result = -34;
                        continue;
                    }

                    if (metadataMap.containsKey("forbid_ota_local_update"))
                    {
                        // Blocks only when all three hold: the package value is exactly "true",
                        // the update is local, and the property is "false" or absent, since its
                        // default is "false". A property of "true" allows the local update.
                        String grantLocal =
                            SystemProperties.get("sys.ota.grant_ota_local_update", "false");
                        if (metadataMap.get("forbid_ota_local_update").equals("true") &&
                            local && grantLocal.equals("false"))
                        {
                            result = -36;
                            Logger.error("VerifyOTAPackageUtil", "this package forbid local update");
                            continue;
                        }
                    }

                    if (metadataMap.containsKey("build_type"))
                    {
                        String deviceBuildType = SystemProperties.get("ro.build.type", "");
                        String pkgBuildType = metadataMap.get("build_type");
                        // The comparison ignores case, so "user" and "USER" match; a package
                        // without build_type skips this check.
                        if (!deviceBuildType.equalsIgnoreCase(pkgBuildType))
                        {
                            result = -37;
                            Logger.error("VerifyOTAPackageUtil", "BuildType not match deviceBuildType = " + deviceBuildType
                                + " ,pkgBuildType = " + pkgBuildType);
                            continue;
                        }
                    }

                    // Only state-0 packages store their ota_version; later packages marked state 1
                    // leave the stored value unchanged.
                    if (source.getState() == 0)
                    {
                        DefaultPrefStore.getInstance().putString("real_otaVersion", (String)metadataMap.get("ota_version"));
                    }

                    boolean canJumpVerify = false;
                    // allow_downgrade=yes always allows the skip, while ota-downgrade=yes allows
                    // it only when local_downgrade_pkg_flag is set.
                    boolean isLocalDowngrade = DefaultPrefStore.getInstance().getBoolean("local_downgrade_pkg_flag", false);
                    Iterator<String> lineIt = metadataLines.iterator();
                    // Scanning stops at the first downgrade marker, so a SWITCH_SLOT_ON_REBOOT=1
                    // line after it does not set the slot-switch flag.
                    while (true)
                    {
                        if (!lineIt.hasNext())
                        {
                            break;
                        }
                        String line = lineIt.next();
                        if (line.equalsIgnoreCase("SWITCH_SLOT_ON_REBOOT=1"))
                        {
                            DefaultPrefStore.getInstance().putBoolean(
                                "ab_update_switch_slot_on_reboot_flag", true);
                        }

                        if (line.equalsIgnoreCase("allow_downgrade=yes"))
                        {
                            canJumpVerify = true;
                            Logger.d("VerifyOTAPackageUtil", "allow_downgrade canJumpVerify");
                            break;
                        }

                        if (isLocalDowngrade && line.equalsIgnoreCase("ota-downgrade=yes"))
                        {
                            canJumpVerify = true;
                            Logger.d("VerifyOTAPackageUtil", "ota-downgrade canJumpVerify");
                            break;
                        }
                    }

                    if (source.getState() == 0)
                    {
                        try
                        {
                            // The NV check runs only if some line starts with oplus_hex_nv_id=; if
                            // the map lacks the key, the package value is compared as an empty
                            // string.
                            boolean isHexNvId = false;
                            Iterator<String> iterator = metadataLines.iterator();
                            while (iterator.hasNext())
                            {
                                String metaLine = iterator.next();
                                if (metaLine.startsWith("oplus_hex_nv_id="))
                                {
                                    isHexNvId = true;
                                }
                            }
                            if (isHexNvId)
                            {
                                String packageNv = metadataMap.get("oplus_hex_nv_id");
                                if (packageNv == null)
                                {
                                    packageNv = "";
                                }
                                // The device value is compared in three spellings: the raw string,
                                // the toSwappedHex form and the toReversedHex form. An equal match
                                // on any of them, ignoring case, passes.
                                String deviceNvBinary = DeviceInfo.getNvId();
                                String deviceNvHex = toSwappedHex(deviceNvBinary);
                                String deviceNvHexOld = toReversedHex(deviceNvBinary);
                                if (!((deviceNvBinary.equalsIgnoreCase(packageNv)) ||
                                    (deviceNvHex.equalsIgnoreCase(packageNv))) &&
                                    (!deviceNvHexOld.equalsIgnoreCase(packageNv)))
                                {
                                    // Reached only when none of the three forms matches. A missing
                                    // compatible list gives -11; otherwise the device must appear
                                    // as an exact, case-sensitive list entry, or the result is
                                    // -28.
                                    String compatibleNvIdList = metadataMap.get("compatible_nv_id_list");
                                    if (compatibleNvIdList == null)
                                    {
                                        result = -11;
                                        Logger.error("VerifyOTAPackageUtil", "NV not match deviceNv = " + deviceNvBinary
                                            + " or deviceNvHex = " + deviceNvHex + " or deviceNvHexOld = " +
                                            deviceNvHexOld + " ,packageNv = " + packageNv);
                                        continue;
                                    }
                                    // Splitting on "," keeps spaces, so "a, b" yields the entry "
                                    // b", which does not equal "b".
                                    List<String> list = Arrays.asList(compatibleNvIdList.split(","));
                                    if (!list.contains(deviceNvBinary) && !list.contains(deviceNvHex) &&
                                        !list.contains(deviceNvHexOld))
                                    {
                                        result = -28;
                                        Logger.error("VerifyOTAPackageUtil", "NV not contain deviceNvBinary = " +
                                            deviceNvBinary + " or deviceNvHex = " + deviceNvHex + " or deviceNvHexOld = " +
                                            deviceNvHexOld + " ,compatibleNvIdList = " + compatibleNvIdList);
                                        continue;
                                    }
                                }
                            }
                            else
                            {
                                Logger.d("VerifyOTAPackageUtil", "do not oplus_hex_nv_id");
                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception in the NV block, such as a non-digit character hitting
                            // the conversion helpers, becomes -11.
                            result = -11;
                            Logger.error("VerifyOTAPackageUtil", "Exception in parse " +
                                "oplus_hex_nv_id " + e.getMessage());
                            e.printStackTrace();
                            continue;
                        }

                        String pkgOplusProjectNums = metadataMap.get("oplus_project_numbers");
                        String deviceOplusProjectNums = DeviceInfo.getProjectNumber();
                        // contains is a substring test: device number 2345 passes against the
                        // package value "12345,23456" because "12345" contains it. A package
                        // without oplus_project_numbers skips the check.
                        if ((pkgOplusProjectNums != null) && (!pkgOplusProjectNums.contains(deviceOplusProjectNums)))
                        {
                            // When there is no substring match, an exact entry in
                            // compatible_product_number_list passes; otherwise the result is -27,
                            // or -25 when the list is absent.
                            String compatibleProductNumberList = metadataMap.get("compatible_product_number_list");
                            if (compatibleProductNumberList != null)
                            {
                                List<String> list = Arrays.asList(compatibleProductNumberList.split(","));
                                if (list.contains(deviceOplusProjectNums))
                                {
                                }
                                else
                                {
                                    result = -27;
                                    Logger.error("VerifyOTAPackageUtil", "prjNum not match devicePrjNum = "
                                        + deviceOplusProjectNums + " ,compatibleProductNumberList = " + compatibleProductNumberList);
                                    continue;
                                }
                            }
                            else
                            {
                                result = -25;
                                Logger.error("VerifyOTAPackageUtil", "prjNum not match devicePrjNum = "
                                    + deviceOplusProjectNums + " ,pkgPrjNums = " + pkgOplusProjectNums);
                                continue;
                            }
                        }
                    }

                    try
                    {
                        String a_v = metadataMap.get("android_version");
                        // This step never changes result; it only sets android_cross_version or
                        // logs the exception.
                        if (OtaCommonUtil.isSystemVersionMismatch(a_v))
                        {
                            Logger.d("VerifyOTAPackageUtil", "android version cross.");
                            DefaultPrefStore.getInstance().putBoolean("android_cross_version", true);
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.error("VerifyOTAPackageUtil", "get Android version failed:" + e.toString());
                    }

                    // Skipped entirely when a downgrade marker was found, and that includes the
                    // base-version check at the end.
                    if (!canJumpVerify)
                    {
                        if (source.getState() == 0)
                        {
                            // Both patch levels must pass OtaCommonUtil.isSecurityPatchAcceptable;
                            // the system patch fails with -23 before the vendor patch is checked,
                            // which fails with -24.
                            String packageSecurityPatch = metadataMap.get("security_patch");
                            if (!OtaCommonUtil.isSecurityPatchAcceptable(packageSecurityPatch,
                                DeviceInfo.getSecurityPatch()))
                            {
                                result = -23;
                                continue;
                            }

                            String packageSecurityPatchVendor = metadataMap.get("security_patch_vendor");
                            if (!OtaCommonUtil.isSecurityPatchAcceptable(packageSecurityPatchVendor,
                                DeviceInfo.getVendorSecurityPatch()))
                            {
                                result = -24;
                                continue;
                            }

                            // Holds the package's ota_version, not the device's; each prefix is
                            // the text before the first underscore, or empty when there is none.
                            String deviceOplusOTAVersion = metadataMap.get("ota_version");
                            boolean matchCompatibelOTAPrefix = false;
                            if (deviceOplusOTAVersion != null)
                            {
                                try
                                {
                                    String packagePrefix = "";
                                    if (deviceOplusOTAVersion.contains("_"))
                                    {
                                        String[] subStr = deviceOplusOTAVersion.split("_");
                                        packagePrefix = subStr[0];
                                    }
                                    String deviceOplusVersion = DeviceInfo.getOtaVersion();
                                    String devicePrefix = "";
                                    if ((deviceOplusVersion != null) && (deviceOplusVersion.contains("_")))
                                    {
                                        String[] subStr = deviceOplusVersion.split("_");
                                        devicePrefix = subStr[0];
                                    }
                                    // Example: package "A_x" against device "B_y" gives prefixes
                                    // "A" and "B". "B" must then be an exact entry in
                                    // compatible_ota_prefix_list, else -26, or -13 when the list
                                    // is absent. A match skips the number check below.
                                    if (!devicePrefix.equalsIgnoreCase(packagePrefix))
                                    {
                                        String compatibleOtaPrefixList = metadataMap.get("compatible_ota_prefix_list");
                                        if (compatibleOtaPrefixList != null)
                                        {
                                            List<String> list = Arrays.asList(compatibleOtaPrefixList.split(","));
                                            if (list.contains(devicePrefix))
                                            {
                                                matchCompatibelOTAPrefix = true;
                                            }
                                            else
                                            {
                                                result = -26;
                                                Logger.error("VerifyOTAPackageUtil", "device prefixList not contain devicePrefix = " + devicePrefix +
                                                    " ,compatibleOtaPrefixList = " + compatibleOtaPrefixList);
                                                continue;
                                            }
                                        }
                                        else
                                        {
                                            result = -13;
                                            Logger.error("VerifyOTAPackageUtil", "device prefix not match devicePrefix = " + devicePrefix +
                                                " ,packagePrefix = " + packagePrefix);
                                            continue;
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    result = -13;
                                    Logger.error("VerifyOTAPackageUtil", "Exception in parse " +
                                        "prefix " + e.getMessage());
                                    e.printStackTrace();
                                    continue;
                                }
                            }

                            try
                            {
                                // Runs only when the package has an ota_version and no
                                // compatible-prefix match was used, either because the prefixes
                                // are equal or because the list check was not needed.
                                if (deviceOplusOTAVersion != null && !matchCompatibelOTAPrefix)
                                {
                                    String packageNumberVersion = "";
                                    String deviceNumberVersion = "";

                                    if (!deviceOplusOTAVersion.contains("_"))
                                    {
                                        packageNumberVersion = "";
                                    }
                                    else
                                    {
                                        String[] subStr = deviceOplusOTAVersion.split("_");
                                        // Only a four-field underscore split supplies its third
                                        // field; any other shape leaves an empty string.
                                        if (subStr.length == 4)
                                        {
                                            packageNumberVersion = subStr[2];
                                        }
                                    }
                                    String deviceOplusVersion2 = DeviceInfo.getOtaVersion();
                                    if ((deviceOplusVersion2 != null) && (deviceOplusVersion2.contains("_")))
                                    {
                                        String[] subStr = deviceOplusVersion2.split("_");
                                        if (subStr.length == 4)
                                        {
                                            deviceNumberVersion = subStr[2];
                                        }
                                    }
                                    // Compared as strings: package "A_B_0102_C" against device
                                    // "A_B_0105_C" compares "0102" with "0105" and fails with -12.
                                    // An empty package field sorts before any non-empty device
                                    // field and also fails.
                                    if (packageNumberVersion.compareTo(deviceNumberVersion) < 0)
                                    {
                                        result = -12;
                                        Logger.error("VerifyOTAPackageUtil", "number version not match deviceNumberVersion = " + deviceNumberVersion +
                                            " ,packageNumberVersion = " + packageNumberVersion);
                                        continue;
                                    }
                                }
                                else
                                {
                                    Logger.d("VerifyOTAPackageUtil", "skip version number check,ota version is null or compatible prefix is true");
                                }
                            }
                            catch (Exception e)
                            {
                                result = -12;
                                Logger.error("VerifyOTAPackageUtil", "Exception in parse " +
                                    "number_version " + e.getMessage());
                                e.printStackTrace();
                                continue;
                            }
                        }
                        else if (source.getState() == 1)
                        {
                            // Only keys present in both maps are compared, so a package that lacks
                            // a component key passes it; the first differing value gives -21, and
                            // a null map skips this check.
                            Map<String,String> componentMap = source.getMetadata();
                            if (componentMap != null)
                            {
                                boolean componentMismatch = false;
                                try
                                {
                                    for (Map.Entry<String,String> entry : componentMap.entrySet())
                                    {
                                        String componentValue = metadataMap.get(entry.getKey());
                                        if (componentValue != null && !TextUtils.equals(componentValue, entry.getValue()))
                                        {
                                            Logger.error("VerifyOTAPackageUtil", "component_consistency componet = " +
                                                componentValue + " ,entry.getValue() = " + entry.getValue());
                                            componentMismatch = true;
                                            break;
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    componentMismatch = true;
                                    Logger.error("VerifyOTAPackageUtil", "Exception in parse " +
                                        "component_consistency " + e.getMessage());
                                }
                                if (componentMismatch)
                                {
                                    result = -21;
                                    continue;
                                }
                            }

                            try
                            {
                                String componentKey = null;
                                // When several from_componet_version_ lines exist, the last one
                                // wins; a line without '=' makes substring throw, which yields
                                // -22.
                                for (String line : metadataLines)
                                {
                                    if (line.startsWith("from_componet_version_"))
                                    {
                                        componentKey = line.substring(0, line.indexOf("="));
                                    }
                                }
                                if (!TextUtils.isEmpty(componentKey))
                                {
                                    // For example, the key from_componet_version_modem reads
                                    // ro.oplus.image.modem.version, which must equal the package
                                    // value or the result is -22.
                                    String componentVersionValue = SystemProperties.get(String.format(
                                        "ro.oplus.image.%s.version", componentKey.replace("from_componet_version_", "")), "");
                                    String componentValue = metadataMap.get(componentKey);
                                    if (!TextUtils.equals(componentVersionValue, componentValue))
                                    {
                                        result = -22;
                                        Logger.error("VerifyOTAPackageUtil", "incremental_component componentVersionValue = " +
                                            componentVersionValue + " ,componentValue = " + componentValue);
                                        continue;
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                result = -22;
                                Logger.error("VerifyOTAPackageUtil", "Exception in parse " +
                                    "incremental_component " + e.getMessage());
                                continue;
                            }
                        }

                        try
                        {
                            // Applies to both states: a package with from_version must equal the
                            // device's OTA version exactly, else -20; without from_version any
                            // base version is accepted.
                            String baseVersionValue = metadataMap.get("from_version");
                            String deviceVersionValue = DeviceInfo.getOtaVersion();
                            if ((baseVersionValue != null) && (!TextUtils.equals(baseVersionValue, deviceVersionValue)))
                            {
                                result = -20;
                                Logger.error("VerifyOTAPackageUtil", "incremental_ota baseVersion = " + baseVersionValue +
                                    " ,deviceVersion = " + deviceVersionValue);
                                continue;
                            }
                        }
                        catch (Exception e)
                        {
                            result = -20;
                            Logger.error("VerifyOTAPackageUtil", "Exception in parse " +
                                "incremental_ota " + e.getMessage());
                            continue;
                        }
                    }
                }
                catch (Exception e)
                {
                    // An exception from any step without its own handler sets -7, which ends the
                    // loop like the other codes.
                    Logger.error("VerifyOTAPackageUtil", "Exception in verify package");
                    e.printStackTrace();
                    result = -7;
                }
            }
        }

        if (result != 0)
        {
            // The check uses the last processed source, so no flags or report are written when
            // that file is named local_update.
            if (!TextUtils.equals(source.getFile().getName(),
                    "local_update"))
            {
                PersistentPrefStore.getInstance().putBoolean("last_install_failed", true);
                DefaultPrefStore.getInstance().putBoolean("clear_data_query_again", true);

                // Codes outside ErrorCodes.ErrorCodeList still set the two flags above but are not
                // reported.
                if (ErrorCodes.ErrorCodeList.contains(result))
                {
                    OtaReporter.reportMetadataVerifyFailed(context, result, mode);
                }
            }
            return result;
        }
        return result;
    }
}
