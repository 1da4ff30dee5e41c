/*
 * Two static checks read persisted update state to decide what the UI may offer.
 * canReChooseLocalUpdate is true only when the local-update flag is set and the stored
 * update_state is in a fixed list. isUpdateDisabled combines update_state from DefaultPrefStore
 * with the enterprise OTA state from EnterpriseDbUtil. On virtual A/B devices it also uses the
 * last install user type, the update engine state and the merge status. The update counts as
 * disabled unless every listed condition holds.
 */
package ota.strategy2;

import app.download.StringBuildHelper;

import android.content.Context;

import com.oplus.ota.db.OtaConnectHelper;

import app.enterprise.db.EnterpriseDbUtil;

import java.util.ArrayList;
import java.util.List;

import ota.util.Logger;
import ota.AbUpdateUtils;

import app.prefs.DefaultPrefStore;

public final class OtaStrategy {

    /**
     * When update_state is missing it reads as -1, which is not in the list, so the result is
     * false.
     */
    public static boolean canReChooseLocalUpdate() {

        // update states in which a local update may be chosen again
        final List<Integer> allowReChooseStatus = new ArrayList<>();
        allowReChooseStatus.add(7);
        allowReChooseStatus.add(30);
        allowReChooseStatus.add(32);
        allowReChooseStatus.add(33);
        allowReChooseStatus.add(6);

        final boolean isLocalUpdate = DefaultPrefStore.getInstance().getBooleanOrDefault("is_local_update", false);
        final int updateState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
        Logger.d("OTAStrategy", "allowLocalUpdateReChoice isLocalUpdate = " + isLocalUpdate +
                " ,otaState = " + updateState);
        // For example, local flag true and state 30 gives true; local flag false or state -1 gives
        // false.
        return isLocalUpdate && (allowReChooseStatus.contains(updateState));
    }

    /**
     * On non-A/B devices only the two stored states are checked. The A/B branch adds the
     * install-type, engine and merge conditions.
     */
    public static boolean isUpdateDisabled(Context context) {
        final boolean isSupportABUpdate = AbUpdateUtils.isVirtualAbEnabled();
        if (!isSupportABUpdate) {
            // A missing update_state reads as -1, which is in the allowed list, so absent prefs do
            // not disable updates on their own.
            int otaState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
            List<Integer> isNoneLocalUpdateDisabled = new ArrayList<>();
            isNoneLocalUpdateDisabled.add(-1);
            isNoneLocalUpdateDisabled.add(0);
            isNoneLocalUpdateDisabled.add(15);
            isNoneLocalUpdateDisabled.add(16);

            int enterpriseOtaState = EnterpriseDbUtil.getOtaState(context);
            List<Integer> isEnterpriseState = new ArrayList<>();
            isEnterpriseState.add(-1);
            isEnterpriseState.add(0);
            Logger.d("OTAStrategy", "isNoneLocalUpdateDisabled otaState = " + otaState +
                    " ,enterpriseState = " + enterpriseOtaState);

            // For example, otaState 15 with enterprise state 0 gives false (not disabled);
            // otaState 7, or enterprise state 2, gives true.
            return !(isNoneLocalUpdateDisabled.contains(otaState) && isEnterpriseState.contains(enterpriseOtaState));
        } else {
            int otaState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
            List<Integer> isLocalUpdateDisabled = new ArrayList<>();
            isLocalUpdateDisabled.add(-1);
            isLocalUpdateDisabled.add(0);
            isLocalUpdateDisabled.add(15);
            isLocalUpdateDisabled.add(16);

            int enterpriseOtaState = EnterpriseDbUtil.getOtaState(context);
            List<Integer> isEnterpriseState = new ArrayList<>();
            isEnterpriseState.add(-1);
            isEnterpriseState.add(0);

            // Only a last install user type of 20 or 0 keeps the update enabled.
            final int LocalOtaInstallFlags = AbUpdateUtils.readLastInstallUserType(context);
            final int updateEngineState = OtaConnectHelper.callGetUpdateEngineState(context);
            // Any non-zero engine state counts as running and disables the update.
            final boolean isUpdateEngineRunning = (updateEngineState != 0);
            final boolean isMerging = AbUpdateUtils.isMerging();
            Logger.d("OTAStrategy", StringBuildHelper.concatIntsToBuilder("isLocalUpdateDisabled otaState = ", otaState,
                    " ,lastInstallFlag = ", LocalOtaInstallFlags, " ,isSupportABUpdate = ")
                    .append(isSupportABUpdate).append(" ,isUpdateEngineRunning = ").append(isUpdateEngineRunning)
                    .append(" ,isMerging = ").append(isMerging).append(" ,enterpriseState = ").append(enterpriseOtaState)
                    .append(" ,updateEngineState = ").append(updateEngineState).toString());
            // For example, otaState 0, enterprise -1, not merging, install flag 20 and engine
            // state 0 gives false. Changing the engine state to 3, or the flag to 5, gives true.
            return !(isLocalUpdateDisabled.contains(otaState) &&
                    (isEnterpriseState.contains(enterpriseOtaState) && !isMerging) &&
                    (LocalOtaInstallFlags == 20 ||
                            LocalOtaInstallFlags == 0) && !isUpdateEngineRunning);
        }
    }
}
