/*
 * Shows a lock-pattern entry screen and acts on the result of checking the drawn pattern.
 * onCreateView inflates and colours the pattern view, attaches the listener and starts at the
 * NeedToUnlock stage. onResume re-enters a lockout if a deadline is stored, and onPause stops the
 * running countdown. The static onPatternChecked takes a check outcome: a match saves state or
 * starts a download, depending on the source, and then finishes the activity, while a miss either
 * starts a lockout or shows the wrong stage and clears the pattern after a delay. updateUiForStage
 * is where the view and texts move between stages.
 */
package com.oplus.otaui.activity.fragment;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.widget.LockPatternView;
import com.oplus.otaui.R;
import com.oplus.otaui.view.CustomLockPatternView;

import confirm.BaseConfirmFragment;
import confirm.LockoutCountDownTimer;
import confirm.PatternListener;
import confirm.ResetPatternRunnable;

import java.time.Duration;
import java.util.Objects;

import statistics.StatisticsUtils;
import ota.util.Logger;
import util.OtaUtils;

/**
 * Asks the user to confirm the lock screen pattern.
 */
public class ConfirmPatternFragment extends BaseConfirmFragment {
    private static final String TAG = "com.oplus.otaui.activity.fragment.ConfirmPatternFragment";
    public TextView mTitleView;
    public CustomLockPatternView mPatternView;
    public TextView mMessageView;
    /**
     * Wrong-attempt count used only to format the lockout title; it is not written anywhere in
     * this class, and the LockedOut stage replaces the title only while it is above DEFAULT_INDEX
     * (0).
     */
    public int mWrongCount;
    /**
     * The listener and reset runnable are built with this fragment; the static accessors below
     * give out the runnable, the view and the check task.
     */
    public final PatternListener mPatternListener = new PatternListener(this);
    public final ResetPatternRunnable mResetPatternRunnable = new ResetPatternRunnable(this);
    /**
     * Current pattern check; this class reads and writes it only through getCheckTask and
     * setCheckTask.
     */
    public AsyncTask mCheckTask;
    /**
     * Kept so onPause can cancel the countdown; it stays null until the first lockout starts.
     */
    public CountDownTimer mLockoutTimer;
    public static final int DEFAULT_INDEX = 0;

    public static ResetPatternRunnable getResetPatternRunnable(ConfirmPatternFragment fragment) {
        return fragment.mResetPatternRunnable;
    }

    public static void checkFragment(ConfirmPatternFragment fragment) {
        Objects.requireNonNull(fragment);
    }

    public static CustomLockPatternView getPatternView(ConfirmPatternFragment fragment) {
        return fragment.mPatternView;
    }

    public static AsyncTask getCheckTask(ConfirmPatternFragment fragment) {
        return fragment.mCheckTask;
    }

    public static void setCheckTask(ConfirmPatternFragment fragment, AsyncTask checkTask) {
        fragment.mCheckTask = checkTask;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View splitManagementView = inflater.inflate(
                R.layout.activity_confirm_layout_pattern, null /* parent */);

        final String appTitle = getString(R.string.oplus_app_need_password);
        OtaUtils.setActionBarTitle(mActivity, splitManagementView, appTitle);

        mTitleView = splitManagementView.findViewById(R.id.title);
        mPatternView = splitManagementView.findViewById(R.id.otaui_lockpattern);
        mMessageView = splitManagementView.findViewById(R.id.title_message);

        mTipView = splitManagementView.findViewById(R.id.tips_title);
        mSubTipView = splitManagementView.findViewById(R.id.tips_subtitle);
        mCheckBox = splitManagementView.findViewById(R.id.cb_navi);
        OtaUtils.applyTheme(mActivity, mCheckBox);
        OtaUtils.applyTheme(mActivity, mTipView);
        // Settings and download sources show only the main tip. Any other source also shows the
        // subtitle and the checkbox that onPatternChecked later reads to choose between tonight
        // install and install now.
        if (OtaUtils.isFromSettings(mSource) || OtaUtils.isFromDownload(mSource)) {
            mTipView.setVisibility(View.VISIBLE);
        } else {
            mSubTipView.setVisibility(View.VISIBLE);
            mCheckBox.setVisibility(View.VISIBLE);
        }

        mPatternView.setFadePattern(false);

        final int defaultSubTextColor = mActivity.getColor(R.color.oppo_ota_pattern_dot_color);
        final int defaultFailColor = mActivity.getColor(R.color.oppo_ota_pattern_error_color);
        final int defaultSelectColor = mActivity.getColor(R.color.oppo_ota_pattern_select_color);
        mPatternView.setDotNormalColor(defaultSubTextColor);
        mPatternView.setDotActivatedColor(defaultSubTextColor);
        // The normal and activated dot colours are the same, so idle and touched dots look alike
        // and only the selected path and the error state stand out.
        mPatternView.setColors(defaultSubTextColor, defaultSelectColor, defaultFailColor);

        // Stealth mode hides the drawn path when visible patterns are turned off for this user.
        mPatternView.setInStealthMode(!mLockPatternUtils.isVisiblePatternEnabled(mUserId));
        mPatternView.setOnPatternListener(mPatternListener);

        // The screen starts enabled and cleared with the confirm title; inside updateUiForStage,
        // isAttached decides whether the texts are set.
        updateUiForStage(Stage.NeedToUnlock);

        setupViews(splitManagementView);

        return splitManagementView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only the countdown stops; the lockout deadline stays in mLockPatternUtils, so onResume
        // can restart the countdown for the time left.
        if (mLockoutTimer != null) {
            mLockoutTimer.cancel();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A deadline of 0 means no lockout is active. A nonzero value is passed on as an
        // elapsed-realtime deadline, and if that time has already passed, startLockout does
        // nothing.
        final Duration lockoutEndTime = Duration.ofMillis(mLockPatternUtils.getLockoutAttemptDeadline(mUserId));
        if (lockoutEndTime != null && !lockoutEndTime.isZero()) {
            startLockout(lockoutEndTime.toMillis());
        } else if (!mPatternView.isEnabled()) {
            updateUiForStage(Stage.NeedToUnlock);
        }

        if (mActivity != null) {
            final ActionBar actionBar = mActivity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    public final void updateUiForStage(Stage stage) {
        // The first switch touches only the pattern view, so it runs even when the fragment is
        // detached; the texts need getString and are set only while attached.
        switch (stage) {
            case NeedToUnlock:
                mPatternView.setEnabled(true);
                mPatternView.enableInput();
                mPatternView.clearPattern();
                break;
            case NeedToUnlockWrong:
                // The drawn pattern stays on screen in the error colour. It is cleared later by
                // the reset runnable that onPatternChecked posts.
                mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                mPatternView.setEnabled(true);
                mPatternView.enableInput();
                break;
            case LockedOut:
                mPatternView.clearPattern();
                mPatternView.setEnabled(false); // appears greyed out when disabled
                break;
        }

        if (isAttached()) {
            switch (stage) {
                case NeedToUnlock:
                    mTitleView.setText(R.string.confirm_your_pattern);
                    mMessageView.setText("");
                    break;
                case NeedToUnlockWrong:
                    mMessageView.setText(getString(R.string.number_lock_error_please_input_pattern));
                    break;
                case LockedOut:
                    mMessageView.setText("");
                    // Example: with mWrongCount 5 the title becomes getFormattedString(5); at 0
                    // the previous title stays.
                    if (mWrongCount > DEFAULT_INDEX) {
                        mTitleView.setText(getFormattedString(mWrongCount));
                    }
                    break;
            }
        }

        // Announces the current title, including when the switch above left it unchanged.
        mTitleView.announceForAccessibility(mTitleView.getText());
    }

    public final void startLockout(long lockoutEndTime) {
        // The deadline is on the SystemClock.elapsedRealtime clock. For example, a deadline of
        // 130000 at elapsed 100000 gives a 30000 ms countdown; a result of zero or less leaves the
        // UI and timer untouched.
        final long millisFuture = lockoutEndTime - SystemClock.elapsedRealtime();
        if (millisFuture > 0) {
            updateUiForStage(Stage.LockedOut);
            // The last argument selects the pattern screen in the timer, which ticks once a second.
            mLockoutTimer = new LockoutCountDownTimer(this, millisFuture, 1).start();
        }
    }

    public static void onPatternChecked(ConfirmPatternFragment fragment, boolean matched,
            Duration timeoutMs) {
        Logger.log(TAG, "onPatternChecked matched=" + matched + " timeoutMs=" + timeoutMs);
        // Re-enabled first, so both a match and a plain miss leave input possible; a lockout
        // disables it again through updateUiForStage.
        fragment.mPatternView.setEnabled(true);
        if (matched) {
            // A settings source saves the confirm state under the source, a download source
            // records the event and starts the download, and any other source picks tonight
            // install or install now from the checkbox. Every branch finishes the activity.
            if (OtaUtils.isFromSettings(fragment.mSource)) {
                OtaUtils.saveConfirmState(fragment.getActivity().getApplicationContext(),
                        fragment.mSource);
                fragment.mActivity.finish();
            } else if (OtaUtils.isFromDownload(fragment.mSource)) {
                StatisticsUtils.recordEvent(
                        fragment.mActivity.getApplicationContext(),
                        7,
                        "passwordPageDownload");
                ota.strategy.OtaStrategy.startManualDownload(fragment.mActivity, "passwordPageDownload", 7);
                fragment.mActivity.finish();
            } else {
                if (fragment.mCheckBox.isChecked()) {
                    fragment.setTonightInstall();
                    OtaUtils.saveConfirmState(fragment.getActivity().getApplicationContext(),
                            "password_confirm_checkbox_tonight_install");
                    fragment.mActivity.finish();
                } else {
                    fragment.setInstallNow();
                    OtaUtils.saveInstallState(fragment.getActivity().getApplicationContext(),
                            fragment.mSource);
                    fragment.mActivity.finish();
                }
            }
        } else {
            // A nonzero timeout means input must be locked: the deadline is now plus the timeout
            // on the elapsed-realtime clock, for example 30 s from elapsed 100000 gives 130000.
            if (timeoutMs != null && !timeoutMs.isZero()) {
                final long elapsedRealtime = SystemClock.elapsedRealtime();
                final long deadline = elapsedRealtime + timeoutMs.toMillis();
                fragment.startLockout(deadline);
            } else {
                fragment.updateUiForStage(Stage.NeedToUnlockWrong);
                // Any earlier pending reset is removed first, so a quick second miss does not
                // clear the new wrong pattern early; the new reset fires 2000 ms after this miss.
                fragment.mPatternView.removeCallbacks(fragment.mResetPatternRunnable);
                // clear the wrong pattern after two seconds
                fragment.mPatternView.postDelayed(fragment.mResetPatternRunnable, 2000L);
            }
        }
    }

    /**
     * The stages of the pattern confirm screen.
     */
    public enum Stage {

        /**
         * Needs to unlock.
         */
        NeedToUnlock,

        /**
         * Needs to unlock wrong.
         */
        NeedToUnlockWrong,

        /**
         * When locked out.
         */
        LockedOut
    }
}
