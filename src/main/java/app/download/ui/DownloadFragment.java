/*
 * Shows the download screen: a progress button, a status line, a tip text and an animation, kept
 * in step with the update state stored by EnterpriseDbUtil. onAttach keeps the host activity both
 * as a context and as the download activity that ButtonClickAction calls, and onDetach clears
 * both. onCreateView inflates the views and wires the button. onStart and refreshState read the
 * stored state and hand it to onStateChanged, which is also the StatusListener callback. Download
 * states show bytes read from the content provider against the package size, while states 9, 11
 * and 18 show fractions read from EnterprisePrefs.
 */
package app.download.ui;

import app.download.StringBuildHelper;
import app.enterprise.db.EnterpriseDbUtil;
import ota.enterprise.EnterprisePrefs;
import ota.util.Logger;
import ota.util.LogMessageBuilder;
import status.StatusListener;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.progressbar.COUIInstallLoadProgress;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.enterprise.db.EnterpriseContentProvider;
import com.oplus.otaui.enterprise.ui.EnterpriseDownloadActivity;

import java.text.DecimalFormat;

public class DownloadFragment extends Fragment implements StatusListener {

    private EffectiveAnimationView animationView = null;
    private COUIInstallLoadProgress progressView;
    private TextView statusText;
    private TextView tipText;
    /**
     * Non-null only between onAttach and onDetach; onStateChanged checks it before touching any
     * view.
     */
    private Activity hostActivity;
    /**
     * Same object as hostActivity, cast to the download activity type, so a host of any other type
     * makes onAttach throw ClassCastException.
     */
    private EnterpriseDownloadActivity downloadActivity;
    private View rootView;
    private View hintView = null;

    /**
     * Package-level accessors that let ButtonClickAction reach the private fields; they return
     * null once the fragment is detached.
     */
    static EnterpriseDownloadActivity getDownloadActivity(final DownloadFragment fragment) {
        return fragment.downloadActivity;
    }

    static Context getActivityContext(final DownloadFragment fragment) {
        return fragment.hostActivity;
    }

    @Override
    public final void onAttach(final Activity ac) {
        Logger.d("DownloadFragment", "onAttach");
        super.onAttach(ac);

        hostActivity = ac;
        downloadActivity = (EnterpriseDownloadActivity) ac;
    }

    @Override
    public final void onResume() {
        super.onResume();
        animationView = rootView.findViewById(2131296348);
        if ((hostActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            animationView.setAnimation(2131689477);
        } else {
            animationView.setAnimation(2131689476);
        }
        // A failure while resizing, such as missing layout params, is only printed, so the
        // animation still plays.
        try {
            animationView.getLayoutParams().height = hostActivity.getResources().getDisplayMetrics().heightPixels - 70;
            animationView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        animationView.playAnimation();
        OtaCommonUtil.applyTypeface(hostActivity, hintView);
    }

    @Override
    public final void onStart() {
        Logger.d("DownloadFragment", "onStart");
        super.onStart();
        try {
            // Pushes the stored state through onStateChanged so the views match the database each
            // time the fragment becomes visible; a RuntimeException from the read is logged and
            // swallowed.
            final int i = EnterpriseDbUtil.getOtaState(hostActivity);
            onStateChanged(i);
        } catch (RuntimeException e) {
            Logger.d("DownloadFragment", "RuntimeException" + e.toString());
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.d("DownloadFragment", "onCreateView");
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(2131493044, container, false);
        rootView.findViewById(2131297009);
        hintView = rootView.findViewById(2131296559);
        animationView = rootView.findViewById(2131296348);
        statusText = rootView.findViewById(2131297079);
        statusText.setTypeface(Typeface.create( "sans-serif-medium", 0));

        progressView = rootView.findViewById(2131296547);
        progressView.setLongClickable(false);
        tipText = rootView.findViewById(2131297160);

        // Only the night animation is chosen here; onResume sets the animation for both modes
        // again.
        if ((hostActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            animationView.setAnimation(2131689477);
        }
        // The tip joins two string resources with a line break between them.
        String tip = getString(2131755196) + "\n" + getString(2131755427);
        tipText.setText(tip);
        // Taps on the progress button go to ButtonClickAction, which reads the state again instead
        // of using what is shown.
        progressView.setOnClickListener(new ButtonClickAction(this));
        return rootView;
    }

    @Override
    public final void onStateChanged(final int state) {
        StringBuildHelper.logInfoIntValue("onStateChanged state=", state, "DownloadFragment");
        // Stops before any view work when the fragment is detached, because the branches below
        // need hostActivity for resources, preferences and queries.
        if (hostActivity == null) {
            Logger.i("DownloadFragment", "mContext is null, cant not onStateChanged!");
            return;
        }

        // Vertical centering is applied for every state above 1, even when rootView is still null
        // and the switch is skipped.
        if (state > 1) {
            if (progressView != null)
                progressView.setGravity(Gravity.CENTER_VERTICAL);
        }

        if (rootView == null)
            return;

        switch (state) {
            case 1:
                Logger.d("DownloadFragment", "changeToHasUpdateStateView");
                if (progressView != null && statusText != null) {
                    if (1 != state) {
                        Logger.d("DownloadFragment", "state: " + state + "is wrong, not change to has update view");
                        break;
                    }
                    progressView.setState(0);
                    progressView.setTextId(2131755219);
                    // Shows the package size inside the formatted status string, using the same
                    // format as the downloading view.
                    long lPackageSize = EnterpriseDbUtil.getPackageSize(hostActivity);
                    String sizeFormat = requireContext().getString(2131755504);
                    String mSizeText = String.format(sizeFormat, OtaCommonUtil.formatSize(hostActivity, lPackageSize));
                    statusText.setText(mSizeText);
                    statusText.setTypeface(Typeface.create( "sans-serif-medium", 0));
                }
                break;

            case 2:
            case 4:
            case 5:
                showDownloadingView(state);
                break;

            case 3:
            case 6:
            case 14:
                showDownloadResultView(state);
                break;

            case 7:
                if (progressView != null && statusText != null) {
                    progressView.setTextId(2131755080);
                    progressView.setState(0);
                    statusText.setText("");
                }
                break;

            case 8:
                if (progressView != null && statusText != null) {
                    progressView.setState(1);
                    progressView.setTextId(2131755085);
                    statusText.setText("");
                    // Passing 0 of 100 sets the bar to 0 and labels it with the string plus 0.0.
                    updateProgressBytes(hostActivity.getString(2131755085), 0, 100);
                }
                break;

            case 9:
                if (progressView != null && statusText != null) {
                    progressView.setState(1);
                    statusText.setText("");

                    EnterprisePrefs mSp = new EnterprisePrefs(hostActivity);
                    // The stored value is a fraction that updateProgressPercent scales by 100; for
                    // example 0.425 is shown as 42.5.
                    float progressPercent = mSp.getFloat("ab_update_progress_float");
                    updateProgressPercent(hostActivity.getString(2131755085), progressPercent);
                }
                break;

            case 10:
                if (progressView != null && statusText != null) {
                    progressView.setState(0);
                    progressView.setTextId(2131755548);
                    statusText.setText(2131755215);
                }
                break;

            case 11:
                if (progressView != null && statusText != null) {
                    progressView.setState(1);
                    statusText.setText("");

                    EnterprisePrefs mSp = new EnterprisePrefs(hostActivity);
                    float progressPercent = mSp.getFloat("ab_finalizing_progress_float");
                    updateProgressPercent(hostActivity.getString(2131755086), progressPercent);
                }
                break;

            case 12:
                if (progressView != null && statusText != null) {
                    progressView.setTextId(2131755082);
                    progressView.setState(0);
                    statusText.setText("");
                }
                break;

            case 18:
                if (progressView != null && statusText != null) {
                    progressView.setState(1);
                    statusText.setText("");

                    EnterprisePrefs mSp = new EnterprisePrefs(hostActivity);
                    float progressPercent = mSp.getFloat("ab_verifying_progress_float");
                    updateProgressPercent(hostActivity.getString(2131755086), progressPercent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only states 2, 4 and 5 pass the guard. The downloaded byte count comes from the content
     * provider and the total from EnterpriseDbUtil.
     */
    private void showDownloadingView(final int state) {
        Logger.d("DownloadFragment", "changeToDownloadingStateView");
        if (null != progressView && null != statusText) {

            if ((4 != state) && 5 != state
                    && (2 != state)) {
                Logger.d("DownloadFragment", "state: " + state + "is wrong, not change to has update view");
                return;
            }

            Cursor localCursor = hostActivity.getContentResolver().query(EnterpriseContentProvider.CONTENT_URI, null, null, null, null, null);

            long lDownloadedSize = 0;
            long lQueriedSize = 0;
            if (null != localCursor) {
                try {
                    // Each row overwrites the value, so the last row's downloadedSize is the one
                    // used, and it stays 0 when the cursor is null or empty.
                    while (localCursor.moveToNext()) {
                        lQueriedSize = localCursor.getLong(localCursor.getColumnIndex("downloadedSize"));
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even if reading a column
                    // throws.
                    localCursor.close();
                }
            }

            Logger.d("EnterpriseDBUtil", "getDownloadedSize = " + lQueriedSize);

            long lPackageSize = EnterpriseDbUtil.getPackageSize(hostActivity);

            // a zero package size is replaced to avoid dividing by zero; the progress then stays at 0
            if (0 == lPackageSize) {
                lPackageSize = 1;
            } else {
                lDownloadedSize = lQueriedSize;
            }
            String mSizeText = String.format(requireContext().getString(2131755504),
                    OtaCommonUtil.formatSize(hostActivity, lPackageSize));

            statusText.setText(mSizeText);
            statusText.setTypeface(Typeface.create( "sans-serif-medium", 0));
            // States 4 and 5 set the bar directly; for example 300 of 1200 bytes gives 300 / 1200
            // * 100 = 25.
            if ((4 == state) || (5 == state)) {
                progressView.setTextId(2131755217);
                progressView.setState(2);
                int progress = (int) (lDownloadedSize * 1.0f / lPackageSize * 100.0f);
                progressView.setProgress(progress);
            } else {
                // State 2 goes through updateProgressBytes, which also writes the percentage into
                // the button text.
                updateProgressBytes("", lDownloadedSize, lPackageSize);
                progressView.setState(1);
            }
        }
    }

    /**
     * The guard lets state 3 through and any state of 6 or more, so 6 and 14 from onStateChanged
     * share the second branch.
     */
    private void showDownloadResultView(final int state) {
        Logger.d("DownloadFragment", "changeToDownloadResultView");
        if (null != progressView && null != statusText) {
            if ((3 != state)
                    && (6 > state)) {
                Logger.d("DownloadFragment", "state: " + state + "is wrong, not change to download result view");
                return;
            }

            if (3 == state) {
                progressView.setState(3);
                progressView.setTextId(2131755216);
            } else {
                progressView.setState(0);
                progressView.setTextId(2131755249);
            }
        }
    }

    /**
     * Converts a byte count and a total into a bar position and a label made of the start text,
     * the percentage with one decimal and the percent symbol.
     */
    private void updateProgressBytes(final String startText, final long downloadProgress,
            final long pack) {
        Logger.d("DownloadFragment", LogMessageBuilder.of("[", downloadProgress, "] / [").append(pack).append("]").toString());
        // Returning on a zero total avoids dividing by zero, and the bar and label are left
        // unchanged.
        if (0 == pack) {
            return;
        }

        // Float division keeps the fraction; for example 512 of 2048 gives 25.0, which the bar
        // receives as 25.
        float lProgress = (downloadProgress * 1.0f) / pack * 100;
        try {
            progressView.setProgress((int) lProgress);
            String percentStr;
            DecimalFormat df = new DecimalFormat("##0.0");
            percentStr = df.format(lProgress);
            // When the helper reports completion, the label shows a plain 100 instead of a value
            // such as 99.9.
            if (OtaCommonUtil.isProgressComplete(lProgress)) {
                percentStr = String.valueOf(100);
            }

            progressView.setText(startText + " " + percentStr + OtaCommonUtil.getPercentSymbol(hostActivity));
        } catch (Exception e) {
            Logger.i("DownloadFragment", "updateProgress percent= " + e.toString());
        }
    }

    /**
     * Takes a fraction of one rather than a byte count, so 0.5 becomes a bar of 50 and a label of
     * 50.0.
     */
    private void updateProgressPercent(final String startText, final float progress) {
        float lProgress = progress * 100;
        try {
            progressView.setProgress((int) lProgress);
            String percentStr;
            DecimalFormat df = new DecimalFormat("##0.0");
            percentStr = df.format(lProgress);
            if (OtaCommonUtil.isProgressComplete(lProgress)) {
                percentStr = String.valueOf(100);
            }

            // The bar is always updated, but the label text is set only when startText is not
            // empty.
            if (!TextUtils.isEmpty(startText)) {
                progressView.setText(startText + " " + percentStr + OtaCommonUtil.getPercentSymbol(hostActivity));
            }
        } catch (Exception e) {
            Logger.i("DownloadFragment", "updateProgress percent= " + e.toString());
        }
    }

    @Override
    public final void onDetach() {
        Logger.d("DownloadFragment", "onDetach");
        super.onDetach();
        // Clearing both references makes later onStateChanged calls return early and makes
        // ButtonClickAction's accessors return null.
        hostActivity = null;
        downloadActivity = null;
    }

    @Override
    public final void onDestroy() {
        Logger.d("DownloadFragment", "onDestory");
        super.onDestroy();
    }

    /**
     * Does nothing before onCreateView has set rootView. Otherwise the state read and view update
     * are posted to the view's message queue and run later on the UI thread.
     */
    public final void refreshState() {
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    onStateChanged(EnterpriseDbUtil.getOtaState(getActivityContext(DownloadFragment.this)));
                }
            });
        }
    }
}
