/*
 * Reports whether the app runs as a managed profile or as a non-system user, using UserManager.
 * One instance is created on the first getInstance call and keeps that call's context and
 * UserManager; contexts passed in later calls are ignored.
 */
package app.ota.core;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;

import ota.util.Logger;

public final class UserProfileUtil {

    private static volatile UserProfileUtil instance;
    private Context context;
    private UserManager userManager;

    public UserProfileUtil() {
    }

    public static UserProfileUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (UserProfileUtil.class) {
                if (instance == null) {
                    UserProfileUtil userProfileUtil = new UserProfileUtil();
                    userProfileUtil.context = context;
                    userProfileUtil.userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
                    instance = userProfileUtil;
                }
            }
        }
        return instance;
    }

    public final boolean isManagedProfile() {
        UserManager userManager = this.userManager;
        boolean isManagedProfile = false;
        // Looks up the calling process's own user id, then its UserInfo. A null UserInfo counts as
        // not managed.
        int userHandle = userManager.getUserHandle();
        Logger.debugWithTag("OtaUserUtil", "isManagedProfile userHandle: " + userHandle);
        UserInfo userInfo = userManager.getUserInfo(userHandle);
        if (userInfo != null) {
            isManagedProfile = userInfo.isManagedProfile();
        }
        return isManagedProfile ;
    }

    /**
     * A managed profile returns true without checking the system user. Otherwise the result is
     * true only when isSystemUser is false.
     */
    public final boolean isManagedOrNonSystemUser() {
        boolean isCloneProfile = isManagedProfile();
        if (isCloneProfile) {
            return true;
        }
        return !isSystemUser();
    }

    /**
     * Returns true when context is null and false when the UserManager is missing. It fetches a
     * fresh UserManager rather than using the stored field.
     */
    public final boolean isSystemUser() {
        boolean isSystemUser = true;

        Context context = this.context;
        if (context != null) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            isSystemUser = userManager != null && userManager.isSystemUser();
        }
        return isSystemUser;
    }

}
