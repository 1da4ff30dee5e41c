/*
 * Checks that three pending results stored on the device, an install result, a download result and
 * a push result, are sent when the check-cycle job runs and its report actions are handed to
 * OTAService. Each JSON result is written into the preference store the sender reads it from; the
 * test then runs the job and waits until the server has recorded all three. Each stored entry must
 * then be an empty string, showing it was cleared once sent. reports turns each received request
 * into one short line so the three can be compared as strings.
 */
package ota.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.oplus.ota.server.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import app.prefs.RecruitPrefStore;
import ota.query.OtherQueriesTest;
import ota.query.QueryOtaUpdateRunnableTest;

/**
 * The pending reports (install result, download result, push result) that the check-cycle job
 * sends through OTAService's report actions reach the update-server stand-in, which records them;
 * each report is dropped from the device once the server took it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackReportTest {

    @Test
    public void pendingReportsReachTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QueryOtaUpdateRunnableTest.freshDevice();
        // Recruit data is cleared as well, so leftovers from another test cannot add requests to
        // the count.
        RecruitPrefStore.getInstance().clearAll();
        UpdateServer server = QueryOtaUpdateRunnableTest.startServer();
        try {
            Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
            // The install result and the push result go to the persistent store and the download
            // result to the default store, each under the key its sender reads.
            PersistentPrefStore.getInstance().writeValue("install_result_feedback",
                    "{\"optCode\":\"SUCC\",\"devInfo\":{\"futureOtaVersion\":\"" + QueryOtaUpdateRunnableTest.NEW_VERSION + "\"}}");
            DefaultPrefStore.getInstance().writeValue("download_result_feedback", "{\"optCode\":\"DOWNLOAD_FAIL\",\"ids\":\"c-11.A.12\"}");
            PersistentPrefStore.getInstance().writeValue("push_result_feedback", "{\"pushId\":\"p-1\",\"result\":\"received\"}");

            OtherQueriesTest.runCheckCycleJob("oplus.intent.action.OTA_REPORT_INSTALL_RESULT",
                    "oplus.intent.action.OTA_REPORT_DOWNLOAD_RESULT", "oplus.intent.action.OTA_REPORT_PUSH_RESULT");
            // The wait also needs the push entry emptied, not just three requests, so the asserts
            // below run after the stores have been cleared.
            QueryOtaUpdateRunnableTest.waitFor(() -> reports(server).size() == 3
                    && PersistentPrefStore.getInstance().getString("push_result_feedback").isEmpty());
            List<String> got = reports(server);
            assertEquals(3, got.size());
            assertTrue(got.toString(), got.contains("/feedback/v2 SUCC " + QueryOtaUpdateRunnableTest.NEW_VERSION));
            // The download result carries no devInfo, so its version part reads null.
            assertTrue(got.toString(), got.contains("/feedback/v2 DOWNLOAD_FAIL null"));
            assertTrue(got.toString(), got.contains("/pushFeedback p-1 null"));
            assertEquals("", PersistentPrefStore.getInstance().getString("install_result_feedback"));
            assertEquals("", DefaultPrefStore.getInstance().getString("download_result_feedback"));
        } finally {
            // The server is stopped even if an assert fails.
            QueryOtaUpdateRunnableTest.stopServer(server);
        }
    }

    /** The reports the server recorded, as "path optCode-or-pushId futureOtaVersion". */
    private static List<String> reports(UpdateServer server) {
        // Example: the install result maps to "/feedback/v2 SUCC" plus the new version; the push
        // result has no optCode, so its pushId p-1 is used, and no devInfo, so its line ends in
        // null.
        return server.getReceived().stream()
                .filter(r -> r.path.startsWith("/feedback/") || r.path.startsWith("/pushFeedback"))
                .map(r -> r.path + " " + (r.params.has("optCode") ? r.params.get("optCode").getAsString() : r.params.get("pushId").getAsString())
                        + " " + (r.params.has("devInfo") ? r.params.getAsJsonObject("devInfo").get("futureOtaVersion").getAsString() : "null"))
                .collect(Collectors.toList());
    }
}
