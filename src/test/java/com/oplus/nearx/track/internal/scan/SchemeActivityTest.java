package com.oplus.nearx.track.internal.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A scanned track:// link opens SchemeActivity, which stores the chosen environment and closes. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {
    @Test
    public void scanLinkSetsTrackEnvironment() {
        // The appId picks the preference file; the env value is stored upper-cased, so "test"
        // becomes "TEST".
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("track://scan?appId=20001&env=test"));
        // setup() runs the whole start, and the activity has already finished itself by its end.
        ActivityController<SchemeActivity> controller = Robolectric.buildActivity(SchemeActivity.class, i).setup();
        assertTrue(controller.get().isFinishing());
        assertEquals("TEST", SharePreferenceHelper.getInstance(20001L).getString("track_env", null));
        // singleTask: a second scan reaches the running activity as a new intent
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("track://scan?appId=20001&env=release")));
        assertEquals("RELEASE", SharePreferenceHelper.getInstance(20001L).getString("track_env", null));
    }
}
