/*
 * Shows a numeric PIN entry screen of four or six digits, builds the PIN from single digits and
 * acts on the check result. onCreate reads the length from the arguments and compares it with the
 * stored password length, and onCreateView builds the keyboard and the row of PIN dots. Digits
 * reach onDigitInput, which fills mPinDigits and, at the last digit, starts an asynchronous
 * credential check with a PinCheckCallback. onPasswordChecked handles an outcome: a match saves
 * state or starts a download, and a miss plays a delayed error animation and may start a lockout.
 * mStage with refreshStageText drives the prompt and error texts, while startLockout, onResume and
 * onPause move the screen into and out of a timed lockout.
 */
package com.oplus.otaui.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.widget.LockPatternChecker;
import com.android.internal.widget.LockscreenCredential;
import com.garberex.appcompat.lockview.COUINumericKeyboard;
import com.garberex.appcompat.lockview.COUISimpleLock;
import com.oplus.otaui.R;

import confirm.BaseConfirmFragment;

import java.lang.ref.WeakReference;
import java.time.Duration;

import runnables.InputWrongAnimRunnable;
import ota.dialog2.WeakHandler;
import settings.SettingsUtils;
import statistics.StatisticsUtils;
import ota.util.Logger;
import util.OtaUtils;

/**
 * Asks the user to confirm the lock screen PIN.
 */
public class ConfirmPinFragment extends BaseConfirmFragment {

    private static final String TAG = "ConfirmPinFragment";
    public TextView mPromptView;
    public TextView mErrorView;
    public int mPinLength;
    /**
     * Seconds shown in the lockout prompt; it is not written in this class, and at 0
     * refreshStageText leaves the prompt and keyboard as they were.
     */
    public int mLockoutSeconds;
    public COUINumericKeyboard mKeyboard;
    public COUISimpleLock mPinLock;
    public CountDownTimer mLockoutTimer;
    public AsyncTask mCheckTask;
    /**
     * Wall-clock time of the last accepted digit; startWrongAnimation measures its delay from it.
     */
    public long mLastInputTime;
    /**
     * One slot per PIN position, sized in onCreate; while mInputCount is within the length, slots
     * 0 to mInputCount - 1 hold the entered digits.
     */
    public String[] mPinDigits;
    public String mPinInput;
    public final WeakHandler<ConfirmPinFragment> mHandler;
    public final InputWrongAnimRunnable mWrongAnimRunnable;
    public int mInputCount = 0;
    public Stage mStage = Stage.InputPassword;
    /**
     * Set by startLockout and cleared in onResume once no deadline remains; in this class, leaving
     * the lockout stage happens only there.
     */
    public boolean mLockedOut = false;

    public ConfirmPinFragment() {
        // the handler keeps only a weak reference to this fragment, so delayed wrong-input
        // animations do not hold a destroyed fragment
        mHandler = new WeakHandler<>(this);
        mWrongAnimRunnable = new InputWrongAnimRunnable(21, this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {

        final View splitManagementView = inflater.inflate(
                R.layout.activity_confirm_layout_pin, null /* parent */);

        final String appTitle = getString(R.string.oplus_app_need_password);
        OtaUtils.setActionBarTitle(mActivity, splitManagementView, appTitle);

        mPromptView = splitManagementView.findViewById(R.id.idInputPrompt);
        mErrorView = splitManagementView.findViewById(R.id.idInputError);
        // The error view always stays visible; refreshStageText hides an error by setting empty
        // text.
        mErrorView.setVisibility(View.VISIBLE);

        // Runs before mKeyboard is looked up, which is why refreshStageText checks the keyboard
        // for null.
        refreshStageText();

        mTipView = splitManagementView.findViewById(R.id.tips_title);
        mSubTipView = splitManagementView.findViewById(R.id.tips_subtitle);
        mCheckBox = splitManagementView.findViewById(R.id.cb_navi);
        OtaUtils.applyTheme(mActivity, mCheckBox);
        OtaUtils.applyTheme(mActivity, mTipView);
        if (OtaUtils.isFromSettings(mSource) || OtaUtils.isFromDownload(mSource)) {
            mTipView.setVisibility(View.VISIBLE);
        } else {
            mSubTipView.setVisibility(View.VISIBLE);
            mCheckBox.setVisibility(View.VISIBLE);
        }

        mKeyboard = splitManagementView.findViewById(R.id.idKeyboard);
        mKeyboard.setEnabled(true);
        mKeyboard.setRightStyle(null);
        mKeyboard.setPadding(25, 25, 25, 25);
        mKeyboard.setTactileFeedbackEnabled(true);
        mKeyboard.setOnClickItemListener(new PinKeyboardListener(this));

        mPinLock = splitManagementView.findViewById(R.id.idPinListView);
        // type 0 shows four digits, type 1 six
        if (mPinLength == 4) {
            mPinLock.setSimpleLockType(0);
        } else {
            mPinLock.setSimpleLockType(1);
        }

        setupViews(splitManagementView);

        return splitManagementView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (mLockoutTimer != null) {
            mLockoutTimer.cancel();
        }
        if (mCheckTask != null) {
            // false does not interrupt a check that is already running; clearing the field means
            // later code does not cancel the old task again.
            mCheckTask.cancel(false);
            mCheckTask = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A nonzero deadline restarts the countdown for the time left. Otherwise a lockout that
        // ended while paused is undone: tactile feedback follows the system setting again and the
        // prompt returns to InputPassword.
        final Duration lockoutEndTime = Duration.ofMillis(mLockPatternUtils.getLockoutAttemptDeadline(mUserId));
        if (lockoutEndTime != null && !lockoutEndTime.isZero()) {
            startLockout(lockoutEndTime.toMillis());
        } else if (mLockedOut) {
            mLockedOut = false;
            mKeyboard.setTactileFeedbackEnabled(SettingsUtils.isTactileFeedbackEnabled(mActivity));
            mStage = Stage.InputPassword;
            refreshStageText();
        }
    }

    public final void startLockout(long elapsedRealtimeDeadline) {
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        // The deadline is on the elapsed-realtime clock. For example, 160000 at elapsed 100000
        // gives a 60000 ms lockout; zero or less does nothing.
        final long millisFuture = elapsedRealtimeDeadline - elapsedRealtime;

        if (millisFuture > 0) {
            mLockedOut = true;
            mStage = Stage.InputPasswordWrongFive;
            refreshStageText();
            mLockoutTimer = new PinLockoutTimer(this, millisFuture).start();
        }
    }

    public final void refreshStageText() {
        // Each stage touches only some views; InputPasswordWrong changes just the error text and
        // keeps the prompt and the keyboard state.
        if (mStage == Stage.InputPassword) {
            mPromptView.setText(R.string.oplus_start_updating_title);
            mErrorView.setText("");
            mPromptView.setVisibility(View.VISIBLE);
            if (null != mKeyboard) {
                mKeyboard.setEnabled(true);
            }
        } else if (mStage == Stage.InputPasswordWrong) {
            mErrorView.setText(getString(R.string.number_lock_error_please_input_pin));
        } else if (mStage == Stage.InputPasswordWrongFive) {
            mErrorView.setText("");
            // The keyboard is disabled only when there is a second count to show; at 0 the lockout
            // stage just clears the error text.
            if (mLockoutSeconds > 0) {
                mPromptView.setText(getFormattedString(mLockoutSeconds));
                if (null != mKeyboard) {
                    mKeyboard.setEnabled(false);
                }
            }
        }
    }

    /**
     * Input stages of the PIN screen.
     */
    public enum Stage {

        /**
         * Normal state while input password, but don't show input error.
         */
        InputPassword,

        /**
         * Input password wrong.
         */
        InputPasswordWrong,

        /**
         * Locked out after too many wrong attempts.
         */
        InputPasswordWrongFive
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // A true isPinFour gives 4 digits, and false or a missing key gives 6. A mismatch with the
        // stored password length throws, so the screen never runs with the wrong digit count.
        mPinLength = args.getBoolean("isPinFour") ? 4 : 6;
        mPinDigits = new String[mPinLength];
        if (mPinLength != SettingsUtils.getPasswordLength(mActivity, mUserId)) {
            throw new RuntimeException("password length exception, length=" + mPinLength);
        }
    }

    public final void startWrongAnimation() {
        // Example: a last digit 100 ms ago gives a 130 ms delay, and one 300 ms ago gives none. A
        // negative difference from a clock change counts as 0 and gets the full 230 ms.
        long duration = System.currentTimeMillis() - mLastInputTime;
        long delay = 0L;
        if (duration < 0) {
            Log.w(TAG, "startInputWrongAnimation duration=0");
            duration = 0;
        }
        // the animation starts no sooner than 230 ms after the last digit
        if (duration < 230L) {
            delay = 230L - duration;
        }
        Log.d(TAG, "startInputWrongAnimation dealy=" + delay + " duration=" + duration);
        mHandler.postDelayed(mWrongAnimRunnable, delay);
    }

    public static void onPasswordChecked(ConfirmPinFragment fragment, boolean matched,
            Duration timeoutMs) {
        Logger.log(TAG, "onPasswordChecked matched=" + matched + " timeoutMs=" + timeoutMs);

        // Settings and download sources save state or start the download and then finish. Other
        // sources use the checkbox: tonight install saves the confirm state and finishes, while
        // install now saves the install state.
        if (matched) {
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
                }
            }
        } else {
            // A nonzero timeout plays the wrong animation and then locks with deadline = elapsed
            // now + timeout, for example 30 s from 100000 gives 130000. A plain miss sets
            // InputPasswordWrong, which still allows the next full PIN to be checked.
            if (timeoutMs != null && !timeoutMs.isZero()) {
                final long elapsedRealtime = SystemClock.elapsedRealtime();
                final long deadline = elapsedRealtime + timeoutMs.toMillis();
                fragment.startWrongAnimation();
                fragment.startLockout(deadline);
            } else {
                fragment.startWrongAnimation();
                fragment.mStage = Stage.InputPasswordWrong;
                fragment.refreshStageText();
            }
        }
    }

    /** The delete key: the last entered digit is removed. */
    public static void deleteLastDigit(ConfirmPinFragment fragment) {
        // The bounds keep the slot index inside mPinDigits; with no digits entered, the key does
        // nothing.
        if (fragment.mInputCount > 0 && fragment.mInputCount <= fragment.mPinLength) {
            fragment.mPinDigits[fragment.mInputCount - 1] = null;
            fragment.mInputCount--;
            fragment.mPinLock.deleteOneCode();
        }
    }

    public static void clearCheckTask(ConfirmPinFragment fragment) {
        // Drops the stored task reference without cancelling the task.
        fragment.mCheckTask = null;
    }

    public final void onDigitInput(int digit) {
        // The count goes up before the range check, so the new digit's slot is mInputCount - 1;
        // the first digit goes to slot 0.
        mInputCount++;
        final int mPinLength = this.mPinLength;
        if (mInputCount <= mPinLength && mInputCount > 0) {
            mPinLock.setOneCode(digit);
            mLastInputTime = System.currentTimeMillis();
            if (mInputCount > 0 && mInputCount < mPinLength) {
                mPinDigits[mInputCount - 1] = String.valueOf(digit);
            } else if (mInputCount == mPinLength) {
                mPinDigits[mInputCount - 1] = String.valueOf(digit);
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < mPinLength; i++) {
                    builder.append(mPinDigits[i]);
                }
                mPinInput = builder.toString();
                if (mStage == Stage.InputPassword || mStage == Stage.InputPasswordWrong) {
                    if (TextUtils.isEmpty(mPinInput)) {
                        Logger.log(TAG, "confirmInputPassword input is null");
                    } else {
                        // Each check replaces mCheckTask, which is the task onPause cancels.
                        LockscreenCredential lockscreenCredential = LockscreenCredential.createPin(mPinInput);
                        mCheckTask = LockPatternChecker.checkCredential(mLockPatternUtils,
                                lockscreenCredential, mUserId, new PinCheckCallback(this, 0));
                    }
                }
            }
        }
    }

}
