/*
 * Checks and repairs integer system settings described by entries from ConfigListHelper, each
 * giving a settings key, table type, expected value, and detect and repair ids. detect uses the
 * entries whose detectId matches: it reads the stored value and reports either a status code or a
 * suggestion plus repair id. repair uses the entries whose repairId matches: it writes the
 * expected value and reads it back, except for zen mode, which goes through NotificationManager.
 * init must run before detect or repair, since both iterate mHelper.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.DiagnosisUtil;
import com.oplus.thirdkit.sdk.diagnosis.switches.list.ConfigListHelper;
import com.oplus.thirdkit.sdk.diagnosis.switches.list.SwitchBean;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.util.Collections;
import java.util.List;

public class SettingSwitchDiagnosis implements BaseDiagnosis {

    /**
     * For this key only 0 counts as wrong; any other value is accepted instead of being compared
     * with exceptValue.
     */
    private static final String BADGE_TYPE = "badge_type_global";
    private static final String BRAND_RLM = "realme";
    /**
     * The deep-sleep item is reported unsupported on realme-branded devices.
     */
    private static final String ITEM_DEEP_SLEEP = "170107";
    private static final String ZEN_MODE = "zen_mode";
    private static final String TAG = "SettingSwitchDiagnosis";
    private static SettingSwitchDiagnosis mSettingSwitchDiagnosis;

    private ConfigListHelper mHelper;

    public static synchronized SettingSwitchDiagnosis getInstance() {
        if (mSettingSwitchDiagnosis == null) {
            mSettingSwitchDiagnosis = new SettingSwitchDiagnosis();
        }
        return mSettingSwitchDiagnosis;
    }

    @Override
    public void detect(Context context, String itemId, DiagnosisResult dr) {
        // If no entry matches itemId, this default ErrorData is uploaded unchanged.
        ErrorData data = new ErrorData();

        // A matching entry whose value is fine does not stop the loop, so a later entry with the
        // same detectId can still report a problem; the first problem found ends it.
        for (SwitchBean bean : mHelper.getConfigList()) {
            if (itemId.equals(bean.detectId)) {
                int mode = DiagnosisUtil.getIntFormSettingsProvider(context, bean.key, -1, bean.dbType);
                LogUtil.d(TAG, "detect: " + bean.detectId + " ,exceptValue = " + bean.exceptValue + " ," + "mode = " + mode + " ,defaultValue = " + bean.defaultValue);

                // -1 is the default passed to the read, meaning the key could not be read; the
                // entry's defaultValue becomes the error, and a repair is offered except for the
                // badge key.
                if (mode == -1) {
                    data.setErrorNo(bean.defaultValue);
                    if (!BADGE_TYPE.equals(bean.key)) {
                        data.setRepairList(bean.repairId);
                    }
                    break;
                } else {
                    // Example: a non-badge key with exceptValue 1 and stored value 0 first gets
                    // "t8", then the suggestion and repair id; a badge key storing 2 keeps "t7".
                    data.setErrorNo(mode > 0 ? "t7" : "t8");
                    // && binds tighter than ||, so this reads as (badge and 0) or (not badge and
                    // value differs).
                    if (BADGE_TYPE.equals(bean.key) && mode == 0 || !BADGE_TYPE.equals(bean.key) && bean.exceptValue != mode) {
                        data.setErrorNo(bean.suggest);
                        data.setRepairList(bean.repairId);
                        break;
                    }
                }
            }
        }
        OplusTrackHelper.getInstance().doUploadDetect(itemId, data);
        dr.setErrors(Collections.singletonList(data));

    }

    @Override
    public void init(Context context) {
        if (context != null) {
            mHelper = new ConfigListHelper();
            mHelper.init(context);
        }
    }

    @Override
    public boolean isItemSupport(Context context, String itemId) {
        // Every other item is treated as supported.
        boolean itemSupport = true;
        if (ITEM_DEEP_SLEEP.equals(itemId) && BRAND_RLM.equals(Build.BRAND)) {
            itemSupport = false;
        }
        return itemSupport;
    }

    @Override
    public void repair(Context context, String itemId, List<RepairResult> list) {
        RepairResult repairResult = new RepairResult(itemId, "SUCCESS");

        for (SwitchBean bean : mHelper.getConfigList()) {
            if (itemId.equals(bean.repairId)) {
                int mode = DiagnosisUtil.getIntFormSettingsProvider(context, bean.key, -1, bean.dbType);
                // An already-correct value ends the loop with SUCCESS. A non-badge key that reads
                // -1 still proceeds to a write unless exceptValue is -1.
                if (BADGE_TYPE.equals(bean.key) && mode != 0 || !BADGE_TYPE.equals(bean.key) && bean.exceptValue == mode) {
                    break;
                }
                if (ZEN_MODE.equals(bean.key)) {
                    NotificationManager nm = NotificationManager.from(context);
                    // The zen mode change is not read back, and continue lets further entries with
                    // the same repairId be processed.
                    nm.setZenMode(bean.exceptValue, null, "SettingSwitchDiagnosis");
                    continue;
                } else {
                    DiagnosisUtil.putIntToSettingsProvider(context, bean.key, bean.exceptValue, bean.dbType);
                    int repairedMode = DiagnosisUtil.getIntFormSettingsProvider(context, bean.key, -1, bean.dbType);
                    // Reading back after the write catches a silent rejection; a mismatch marks
                    // the repair FAILED.
                    if (bean.exceptValue != repairedMode) {
                        repairResult.setResult("FAILED");
                    }
                    LogUtil.d(TAG, "repair: " + bean.detectId + " ,exceptValue = " + bean.exceptValue + " ," + "mode = " + mode + " ,repairedMode = " + repairedMode);
                }
                break;
            }
        }
        OplusTrackHelper.getInstance().doUploadRepair(itemId, repairResult);
        list.add(repairResult);
    }
}
