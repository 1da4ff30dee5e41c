package app.dispatch;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * The app's alert dialog builder: an AppCompat AlertDialog.Builder with the extra steps the app's
 * dialogs use (loading dialogs, overlay window type, refreshing a shown dialog, large-screen
 * placement).
 */
public class AlertDialogBuilder extends AlertDialog.Builder {
    private CharSequence message;
    private CharSequence loadingText;
    private boolean overlayWindow = false;
    /**
     * Set by the responsive-UI callback and may change while the dialog is shown.
     */
    private boolean largeScreen = false;
    /**
     * The last dialog made by create. While it is null, placement and refresh do nothing.
     */
    private AlertDialog dialog;
    private ProgressBar loadingView;

    public AlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** The style is applied over the context first, then the dialog theme. */
    public AlertDialogBuilder(Context context, int style, int themeResId) {
        super(new ContextThemeWrapper(context, style), themeResId);
    }

    /** Called by the responsive-UI callback when the window turns large (tablet/unfolded) or back. */
    public static void onBooleanChanged(AlertDialogBuilder builder, Boolean isLargeScreen) {
        // A null value counts as not large.
        builder.largeScreen = isLargeScreen != null && isLargeScreen;
        // Reapplies the gravity at once when a dialog already exists.
        builder.placeWindow();
    }

    /** Default alert style: dialog at the bottom on phones, centred on large screens. */
    public AlertDialogBuilder applyDefaultStyle() {
        // Only cancelability is set here; the window gravity comes from placeWindow once a dialog
        // exists.
        setCancelable(true);
        return this;
    }

    public AlertDialogBuilder initStyle() {
        return applyDefaultStyle();
    }

    public AlertDialogBuilder prepareSetup() {
        return applyDefaultStyle();
    }

    /** Final step before create/show; nothing is left to do for a plain alert dialog. */
    public AlertDialogBuilder prepare() {
        return this;
    }

    /** Loading dialogs are not cancelable by touch; the loading view is built from loadingText. */
    public AlertDialogBuilder finishSetup() {
        setCancelable(false);
        return this;
    }

    public AlertDialogBuilder setLoadingText(CharSequence text) {
        this.loadingText = text;
        return this;
    }

    /** Shows an indeterminate progress bar beside the loading text instead of a message. */
    public AlertDialogBuilder applyLoadingStyle() {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 24 dp in pixels, e.g. 72 px at density 3.0.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        loadingView = new ProgressBar(context);
        loadingView.setIndeterminate(true);
        layout.addView(loadingView);
        TextView text = new TextView(context);
        // Reads loadingText now, so setLoadingText has to be called before this.
        text.setText(loadingText);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        setView(layout);
        setCancelable(false);
        return this;
    }

    /** Starts the loading animation of a shown loading dialog. */
    public void startLoading() {
        // Null until applyLoadingStyle has run; until then this does nothing.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setIndeterminate(true);
        }
    }

    public AlertDialogBuilder setTitleText(CharSequence title) {
        setTitle(title);
        return this;
    }

    public AlertDialogBuilder setTitleRes(int titleId) {
        setTitle(titleId);
        return this;
    }

    public AlertDialogBuilder setMessageRes(int messageId) {
        setMessage(messageId);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(CharSequence message) {
        // Kept so that updateAfterShow can apply it again to the shown dialog.
        this.message = message;
        super.setMessage(message);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(int messageId) {
        // Goes through the CharSequence overload so the resolved text is kept as well.
        return setMessage(getContext().getText(messageId));
    }

    public AlertDialogBuilder setActionButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, listener);
        return this;
    }

    public AlertDialogBuilder setDismissButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setNegativeButton(text, listener);
        return this;
    }

    /** The dialog is shown over other apps (from a service or receiver). */
    public AlertDialogBuilder setOverlayWindowType() {
        this.overlayWindow = true;
        return this;
    }

    /** Back and outside touches no longer dismiss the dialog; only its buttons do. */
    public AlertDialogBuilder disableDefaultDismiss() {
        setCancelable(false);
        return this;
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();
        if (overlayWindow && dialog.getWindow() != null) {
            // Set before the window is shown, since the window type is taken when the window is
            // added.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        return dialog;
    }

    /** After the dialog is shown: applies the latest message and the window placement. */
    public void updateAfterShow() {
        // Only text given through setMessage is applied again; with no message, the shown text
        // stays as it is.
        if (dialog != null && message != null) {
            dialog.setMessage(message);
        }
        placeWindow();
    }

    public void refreshAfterShow() {
        updateAfterShow();
    }

    private void placeWindow() {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // Bottom on phones, centred on large screens.
            window.setGravity(largeScreen ? Gravity.CENTER : Gravity.BOTTOM);
        }
    }
}
