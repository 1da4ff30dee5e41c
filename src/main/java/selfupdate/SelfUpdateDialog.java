/*
 * Builds an app self-update dialog through a Builder that collects the context, message, callback
 * and whether the two buttons appear. The constructor makes the AlertDialog once and show displays
 * it.
 */
package selfupdate;

import android.app.AlertDialog;
import android.content.Context;

import callback.SelfUpdateCallback;

/**
 * Dialog that offers the update of this app itself: a message with "update" and "later" buttons
 * whose answers go to the SelfUpdateCallback.
 */
public class SelfUpdateDialog {
    private final AlertDialog dialog;

    public SelfUpdateDialog(Builder builder) {
        final Context context = builder.context;
        // When no callback was set, a plain SelfUpdateCallback is used so the button handlers
        // always have an object to call.
        final SelfUpdateCallback callback = builder.callback != null ? builder.callback : new SelfUpdateCallback();
        AlertDialog.Builder alert = new AlertDialog.Builder(context).setMessage(builder.message);
        // Without setDefaultButtons the dialog has only its message and no buttons.
        if (builder.defaultButtons) {
            // Both handlers pass the builder's context, not the dialog, to the callback.
            alert.setPositiveButton(android.R.string.ok, (d, which) -> callback.onUpdate(context));
            alert.setNegativeButton(android.R.string.cancel, (d, which) -> callback.onLater(context));
        }
        // The dialog is built here, so changes to the Builder after this constructor has run do
        // not reach it.
        dialog = alert.create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        private SelfUpdateCallback callback;
        private boolean defaultButtons;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCallback(SelfUpdateCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setDefaultButtons() {
            this.defaultButtons = true;
            return this;
        }
    }
}
