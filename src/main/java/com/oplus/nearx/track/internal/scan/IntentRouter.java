package com.oplus.nearx.track.internal.scan;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.oplus.nearx.track.internal.common.TrackEnv;
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper;

/**
 * Handles the link that SchemeActivity is opened with, e.g. a scanned code
 * "scheme://track?appId=20001&env=test": the track environment of that app id is stored, then
 * the activity closes.
 */
public final class IntentRouter {
    private static final String TAG = "IntentRouter";
    /**
     * Preference key of the stored environment, kept per app id.
     */
    public static final String KEY_TRACK_ENV = "track_env";

    private IntentRouter() {
    }

    public static void handleIntent(SchemeActivity activity, Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        if (uri != null) {
            String appId = uri.getQueryParameter("appId");
            String env = uri.getQueryParameter("env");
            // A non-numeric appId throws NumberFormatException. It is only logged, and the
            // activity still closes.
            try {
                if (appId != null && env != null) {
                    // Anything other than "test", in any case, becomes RELEASE, e.g. env=prod.
                    TrackEnv trackEnv = "test".equalsIgnoreCase(env) ? TrackEnv.TEST : TrackEnv.RELEASE;
                    SharePreferenceHelper.getInstance(Long.parseLong(appId)).put(KEY_TRACK_ENV, trackEnv.name());
                    Log.i(TAG, "appId=" + appId + " env=" + trackEnv);
                } else {
                    Log.w(TAG, "missing appId or env: " + uri);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "handleIntent: " + e);
            }
        }
        // While the activity is not yet resumed, closing waits for onResume.
        if (activity.isResumed()) {
            activity.finish();
        } else {
            activity.pendingResume = true;
        }
    }

    public static void onPendingResume(SchemeActivity activity) {
        // Only finishes and leaves pendingResume as it is.
        activity.finish();
    }
}
