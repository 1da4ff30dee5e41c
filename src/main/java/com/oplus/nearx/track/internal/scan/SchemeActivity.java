/*
 * A title-less activity with no closing animation that passes each intent it gets to IntentRouter,
 * both when it is created and on every new intent. When pendingResume is set, the next onResume
 * clears the flag and calls IntentRouter.onPendingResume.
 */
package com.oplus.nearx.track.internal.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;


public class SchemeActivity extends Activity {
    private static final String TAG = "SchemeActivity";
    /**
     * Nothing in this class sets it to true, so any true value comes from outside; onResume clears
     * it first, so onPendingResume runs once each time it is set.
     */
    public boolean pendingResume = false;

    @Override
    public final void finish() {
        // Passing 0 for both animations after super.finish() turns off the closing transition.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // If setting the window feature or theme fails, the error is only logged, so the intent is
        // still routed below.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setTheme(android.R.style.Theme_DeviceDefault_Light);
        } catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
        IntentRouter.handleIntent(this, getIntent());
    }

    @Override
    public final void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // setIntent comes first so that getIntent() returns the new intent, both for the router
        // here and for any later caller.
        setIntent(newIntent);
        IntentRouter.handleIntent(this, getIntent());
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        if (pendingResume) {
            pendingResume = false;
            IntentRouter.onPendingResume(this);
        }
    }
}
