package callback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.prefs.DefaultPrefStore;
import ota.util.Logger;

/**
 * Answers of the self-update dialog (a newer version of this app exists): "update" opens the app
 * market page of this package, either answer records when the dialog was shown so it stays quiet
 * for a day.
 */
public class SelfUpdateCallback {
    private static final String TAG = "SelfUpdateCallback";

    public void onUpdate(Context context) {
        // Recorded before the market opens, so the dialog stays quiet even when no market app
        // exists.
        recordShown();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed when the context is not an activity, e.g. a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "no app market to update " + context.getPackageName());
        }
    }

    public void onLater(Context context) {
        recordShown();
    }

    private void recordShown() {
        // The day of quiet is measured from this time; both answers write the same key.
        DefaultPrefStore.getInstance().putLong2("lastSelfUpdateDialogPopTime", System.currentTimeMillis());
    }
}
