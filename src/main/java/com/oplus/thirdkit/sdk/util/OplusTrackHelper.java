/*
 * Reports switch detection and repair events through the statistics reporter library. A single
 * shared instance is set up by init, which stores the context and initializes StatisticsReporter
 * with a package name read from resources. doUploadDetect and doUploadRepair each build an ordered
 * parameter map and hand it to doUpload, which wraps it in a TrackEvent under a fixed app id, log
 * tag and event id. init must run first, because uploads pass the stored context, which is null
 * until then.
 */
package com.oplus.thirdkit.sdk.util;

import android.content.Context;

import com.oplus.thirdkit.sdk.R;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import reporter.ReportConfig;
import reporter.StatisticsReporter;

import event.TrackEvent;

public class OplusTrackHelper {
    private static final String EVENT_ID = "switch";
    private static final String TAG = "OplusTrackManager";
    private static final String TYPE_DETECT = "detect";
    private static final String TYPE_REPAIR = "repair";
    private static final String UPLOAD_APPID = "YOUR_APP_ID";
    private static final String UPLOAD_KEY_ID = "id";
    private static final String UPLOAD_KEY_PARAMS = "params";
    private static final String UPLOAD_KEY_REPAIR_RESULT = "result";
    private static final String UPLOAD_KEY_SUGGEST = "suggest";
    private static final String UPLOAD_KEY_TYPE = "type";
    private static final String UPLOAD_LOG_TAG = "diagnosis";
    /**
     * Lazily created by getInstance and never reset, so the context stored by init stays shared by
     * all callers.
     */
    private static OplusTrackHelper mOplusTrackHelper;
    private Context mContext;

    private void doUpload(Context context, HashMap<String, String> hashMap) {
        LogUtil.d(TAG, "doUpload: " + hashMap);
        // The reporter state is read before building the event; the value itself is not used.
        int reportFlag = StatisticsReporter.reportFlag;
        TrackEvent trackEvent = new TrackEvent(context);
        trackEvent.setAppId(UPLOAD_APPID);
        trackEvent.setLogTag(UPLOAD_LOG_TAG);
        trackEvent.setEventId(EVENT_ID);
        trackEvent.setParams(hashMap);
        StatisticsReporter.report(trackEvent);
    }

    /**
     * The static synchronized method and the inner block both lock on OplusTrackHelper.class; the
     * lock is reentrant, so the nested block adds no deadlock risk.
     */
    public static synchronized OplusTrackHelper getInstance() {
        OplusTrackHelper oplusTrackHelper;
        synchronized (OplusTrackHelper.class) {
            if (mOplusTrackHelper == null) {
                mOplusTrackHelper = new OplusTrackHelper();
            }
            oplusTrackHelper = mOplusTrackHelper;
        }
        return oplusTrackHelper;
    }

    public void doUploadDetect(String id, ErrorData errorData) {
        // LinkedHashMap keeps insertion order, so logged and uploaded parameters always come out
        // as type, id, then the optional fields. The literal keys equal the UPLOAD_KEY_ constants.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("type", TYPE_DETECT);
        linkedHashMap.put("id", id);
        if (errorData != null) {
            linkedHashMap.put("suggest", errorData.getErrorNo());
            // Arrays.toString renders the params array as "[a, b]", or as the string "null" when
            // getParams returns null.
            linkedHashMap.put("params", Arrays.toString(errorData.getParams()));
        }
        doUpload(this.mContext, linkedHashMap);
    }

    public void doUploadRepair(String id, RepairResult repairResult) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("type", TYPE_REPAIR);
        linkedHashMap.put("id", id);
        // A null result sends only type and id, and no result key at all.
        if (repairResult != null) {
            linkedHashMap.put("result", repairResult.getResult());
        }
        doUpload(this.mContext, linkedHashMap);
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        // The context is kept before the reporter is initialized, so later uploads use this same
        // context even if initialization throws.
        this.mContext = context;
        ReportConfig.Builder builder = new ReportConfig.Builder();
        builder.setPackageName(context.getResources().getString(R.string.track_packageName));
        StatisticsReporter.initialize(context, builder.build(), UPLOAD_APPID);
    }
}
