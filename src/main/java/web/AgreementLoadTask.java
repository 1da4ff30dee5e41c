/*
 * Checks for a network on a background thread, then, back on the main thread, either shows the
 * loading view and loads the activity's agreement URL or shows the activity's error state.
 */
package web;

import android.content.Context;
import android.os.AsyncTask;

import com.oplus.otaui.activity.AgreementActivity;

import ota.util.ConditionChecker;

/**
 * Checks the network off the main thread, then loads the agreement URL or shows the error view.
 */
public final class AgreementLoadTask extends AsyncTask<Integer, Void, Boolean> {

    private final AgreementActivity activity;
    private final Context context;

    public AgreementLoadTask(AgreementActivity activity, Context context, int mode) {
        this.activity = activity;
        // The background check uses the application context rather than the activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return ConditionChecker.isNetworkAvailable(context);
    }

    @Override
    protected void onPostExecute(Boolean networkAvailable) {
        // The result arrives after the background check, so an activity already closing or
        // destroyed by then is left untouched.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Boolean.TRUE.equals treats a null result as no network; 0 is View.VISIBLE.
        if (Boolean.TRUE.equals(networkAvailable)) {
            activity.loadingView.setVisibility(0);
            activity.webView.loadUrl(activity.agreementUrl);
        } else {
            activity.showErrorState();
        }
    }
}
