package com.oplus.otaui.activity;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the text of a package verification error (posted by EntryActivity.toastVerifyError).
 */
final class VerifyErrorToast implements Runnable {
    private final Context context;
    private final String message;

    VerifyErrorToast(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // Toast needs a thread with a Looper, so this must run on the main thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
