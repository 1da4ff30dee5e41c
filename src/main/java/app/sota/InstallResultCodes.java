/*
 * Static lookup from install result codes to short labels, filled once when the class loads.
 */
package app.sota;

import java.util.HashMap;

public final class InstallResultCodes {

    /**
     * The map is public and mutable, so any code can add or replace entries. A code with no entry,
     * such as -1003, makes get return null. checkPackageState returns -1009, -1010 and -1013 from
     * this set.
     */
    public static HashMap<Integer, String> messages;

    static {
        HashMap<Integer, String> hashMap = new HashMap<>();
        messages = hashMap;
        hashMap.put(0, "success");
        hashMap.put(1, "install_succeeded");
        hashMap.put(-1000, "default_state");
        hashMap.put(-1002, "pkg_is_null");
        hashMap.put(-1001, "uri_not_exist");
        hashMap.put(-1004, "read_error");
        hashMap.put(-1005, "size0");
        hashMap.put(-1006, "file_not_found");
        hashMap.put(-1007, "install_fail_timeout");
        hashMap.put(-1008, "first_install");
        hashMap.put(-1009, "forbidden");
        hashMap.put(-1010, "have_uninstall");
        hashMap.put(-1011, "have_reject");
        hashMap.put(-1012, "have_install_failed");
        hashMap.put(-1013, "low_version");
        hashMap.put(-1014, "session_error");
        hashMap.put(-1015, "other_error");
    }
}
