/*
 * Asks for the lock-screen PIN or password before an update step goes ahead. submitCredential
 * wraps the typed text as a credential and starts an asynchronous LockPatternChecker check,
 * keeping the task in checkTask. onPasswordChecked acts on a match according to the request's
 * source; on a mismatch it clears the input and either marks the entry wrong or starts a lockout.
 * A lockout sets isLocked and the third stage and runs a LockoutCountDownTimer. onPause cancels
 * the timer and any running check, and onResume rebuilds the lockout from the stored deadline.
 */
package com.oplus.otaui.activity.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImeAwareEditText;
import android.widget.TextView;

import com.android.internal.widget.LockPatternChecker;
import com.android.internal.widget.LockscreenCredential;
import com.garberex.appcompat.lockview.COUINumericKeyboard;

import confirm.BaseConfirmFragment;
import confirm.LockoutCountDownTimer;

import java.time.Duration;

import settings.SettingsUtils;

import statistics.StatisticsUtils;

import ota.util.Logger;
import util.OtaUtils;

public class ConfirmPasswordFragment extends BaseConfirmFragment implements TextWatcher, TextView.OnEditorActionListener {
    public AsyncTask checkTask;
    public MenuItem confirmMenuItem;
    public COUINumericKeyboard numericKeyboard;
    public ImeAwareEditText passwordInput;
    public TextView titleView;
    public TextView errorView = null;
    /**
     * afterTextChanged enables confirm from minLength characters up and hides the error view while
     * the length is below maxLength. With the defaults, three characters keep confirm disabled and
     * four enable it.
     */
    public int minLength = 4;
    public int maxLength = 16;
    public boolean isLocked = false;
    /**
     * Chooses what updateUi draws: the normal prompt, the wrong-entry message, or the lockout
     * countdown.
     */
    public StageUI stage = StageUI.InputPassword;
    public Duration lockoutEnd = null;
    public int lockoutRemaining = 0;
    public CountDownTimer lockoutTimer = null;
    /**
     * True shows the numeric keyboard and builds a PIN credential; false relies on the soft
     * keyboard and builds a password credential.
     */
    public boolean isNumeric = false;

    public enum StageUI {
        InputPassword,
        InputPasswordWrong,
        InputPasswordWrongQuintic
    }

    public static void clearCheckTask(ConfirmPasswordFragment fragment) {
        fragment.checkTask = null;
    }

    /**
     * On a match the source decides the outcome. Settings saves the confirm state and finishes.
     * Download records event 7, starts a manual download and finishes. For other sources, a
     * checked box schedules tonight's install under a fixed key and finishes, while an unchecked
     * box installs now and saves the install state without finishing here.
     */
    public static void onPasswordChecked(ConfirmPasswordFragment fragment, boolean matched, Duration timeout) {
        Logger.debug("com.oplus.otaui.activity.fragment.ConfirmPasswordFragment", "onPasswordChecked matched=" + matched + " timeoutMs=" + timeout);
        if (matched) {
            if (OtaUtils.isFromSettings(fragment.mSource)) {
                OtaUtils.saveConfirmState(fragment.requireContext().getApplicationContext(), fragment.mSource);
                fragment.mActivity.finish();
            } else if (OtaUtils.isFromDownload(fragment.mSource)) {
                StatisticsUtils.recordEvent(fragment.mActivity.getApplicationContext(), 7, "passwordPageDownload");
                ota.strategy.OtaStrategy.startManualDownload(fragment.mActivity, "passwordPageDownload", 7);
                fragment.mActivity.finish();
            } else if (fragment.mCheckBox.isChecked()) {
                fragment.setTonightInstall();
                OtaUtils.saveConfirmState(fragment.requireContext().getApplicationContext(), "password_confirm_checkbox_tonight_install");
                fragment.mActivity.finish();
            } else {
                fragment.setInstallNow();
                OtaUtils.saveInstallState(fragment.requireContext().getApplicationContext(), fragment.mSource);
            }
        } else {
            Editable text = fragment.passwordInput.getText();
            // A nonzero timeout starts a lockout: it is turned into an elapsedRealtime deadline.
            // For example, 30 s at now = 1,000,000 ms gives 1,030,000 ms, which startLockout turns
            // back into about 30,000 ms left.
            if (timeout != null && !timeout.isZero()) {
                long now = SystemClock.elapsedRealtime();
                long deadline = timeout.toMillis() + now;
                if (text != null) {
                    text.clear();
                }
                fragment.startLockout(deadline);
            } else {
                if (text != null) {
                    text.clear();
                }
                // A null or zero timeout shows only the wrong-entry message; the title and
                // keyboard stay as they were.
                fragment.stage = StageUI.InputPasswordWrong;
                fragment.updateUi();
            }
        }
    }

    public final void startLockout(long deadline) {
        long remainingMillis = deadline - SystemClock.elapsedRealtime();
        Logger.debug("com.oplus.otaui.activity.fragment.ConfirmPasswordFragment", "handleAttemptLockout " + remainingMillis);
        // A deadline already reached leaves the lock state unchanged and starts no timer.
        if (remainingMillis <= 0) {
            Logger.warn("com.oplus.otaui.activity.fragment.ConfirmPasswordFragment", "handleAttemptLockout invalid mills " + remainingMillis);
            return;
        }
        // isLocked is set before updateUi, so the input is hidden and disabled and
        // onHostWindowFocused stops reopening the keyboard.
        this.isLocked = true;
        this.stage = StageUI.InputPasswordWrongQuintic;
        updateUi();
        // The timer runs the rest of the lockout; it is cancelled in onPause and rebuilt in onResume.
        this.lockoutTimer = new LockoutCountDownTimer(this, remainingMillis, 0).start();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the confirm item starts disabled again until
        // afterTextChanged sees enough characters. The item is kept so that method can toggle it.
        MenuItem findItem = menu.findItem(2131296873);
        if (findItem != null) {
            findItem.setTitle(2131755103);
        }
        MenuItem findItem2 = menu.findItem(2131296874);
        this.confirmMenuItem = findItem2;
        if (findItem2 != null) {
            findItem2.setEnabled(false);
            this.confirmMenuItem.setTitle(requireContext().getString(2131755283));
            this.confirmMenuItem.setShowAsAction(6);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(2131493058, null);
        this.titleView = (TextView) inflate.findViewById(2131296590);
        this.passwordInput = (ImeAwareEditText) inflate.findViewById(2131296838);
        this.errorView = (TextView) inflate.findViewById(2131296592);
        this.mTipView = (TextView) inflate.findViewById(2131297124);
        this.mSubTipView = (TextView) inflate.findViewById(2131297127);
        this.mCheckBox = (CheckBox) inflate.findViewById(2131296406);
        OtaUtils.applyTheme(this.mActivity, this.mCheckBox);
        OtaUtils.applyTheme(this.mActivity, this.mTipView);
        // Sources other than settings and download get the subtitle and the tonight-install check
        // box, which onPasswordChecked reads only for those sources. Settings and download show
        // the single tip instead.
        if (!OtaUtils.isFromSettings(this.mSource) && !OtaUtils.isFromDownload(this.mSource)) {
            this.mSubTipView.setVisibility(0);
            this.mCheckBox.setVisibility(0);
        } else {
            this.mTipView.setVisibility(0);
        }
        COUINumericKeyboard keyboard = (COUINumericKeyboard) inflate.findViewById(2131296645);
        this.numericKeyboard = keyboard;
        if (this.isNumeric) {
            keyboard.setVisibility(0);
            this.numericKeyboard.setEnabled(true);
            COUINumericKeyboard numericKeyboard = this.numericKeyboard;
            numericKeyboard.setRightStyle(numericKeyboard.mDeleteStyle);
            this.numericKeyboard.setTactileFeedbackEnabled(SettingsUtils.isTactileFeedbackEnabled(requireContext()));
            this.numericKeyboard.setOnClickItemListener(new PasswordKeyboardListener(this));
            this.numericKeyboard.requestFocus();
        } else {
            keyboard.setVisibility(8);
        }
        this.passwordInput.addTextChangedListener(this);
        this.passwordInput.setOnEditorActionListener(this);
        this.titleView.setText(2131755248);
        this.titleView.setVisibility(0);
        this.errorView.setText("");
        this.errorView.setVisibility(0);
        String title = getString(2131755374);
        OtaUtils.setActionBarTitle(this.mActivity, inflate, title);
        setupViews(inflate);
        return inflate;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the confirm item is handled; any other id returns false so other handlers can take
        // it.
        if (menuItem.getItemId() != 2131296874) {
            return false;
        }
        submitCredential();
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The timer is cancelled but kept. onResume starts a fresh one from the stored deadline if
        // the lockout is still on.
        if (this.lockoutTimer != null) {
            Logger.info("com.oplus.otaui.activity.fragment.ConfirmPasswordFragment", "onPause");
            this.lockoutTimer.cancel();
        }
        AsyncTask asyncTask = this.checkTask;
        if (asyncTask != null) {
            // cancel(false) lets a running check finish but marks it cancelled. Clearing the field
            // means the next submit has nothing to cancel.
            asyncTask.cancel(false);
            this.checkTask = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The deadline comes from the lock settings for this user and is wrapped as a Duration in
        // milliseconds; zero means no lockout.
        Duration lockoutEndTime = Duration.ofMillis(this.mLockPatternUtils.getLockoutAttemptDeadline(this.mUserId));
        this.lockoutEnd = lockoutEndTime;
        boolean lockedOut = lockoutEndTime != null && !lockoutEndTime.isZero();
        if (!lockedOut) {
            this.passwordInput.requestFocus();
        }
        Logger.info("com.oplus.otaui.activity.fragment.ConfirmPasswordFragment", "deadline = " + this.lockoutEnd + " mLockInput = " + this.isLocked);
        if (lockedOut) {
            startLockout(this.lockoutEnd.toMillis());
        } else if (this.isLocked) {
            // The flag is still set but no lockout remains, so the lockout ended while paused and
            // the normal prompt returns.
            this.isLocked = false;
            this.stage = StageUI.InputPassword;
            updateUi();
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int length = editable.length();
        TextView textView = this.errorView;
        // The error view is made invisible rather than removed, so the space it takes stays in the
        // layout.
        if (textView != null && length < this.maxLength) {
            textView.setVisibility(4);
        }
        MenuItem menuItem = this.confirmMenuItem;
        if (menuItem != null) {
            if (length < this.minLength) {
                menuItem.setEnabled(false);
            } else {
                menuItem.setEnabled(true);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void onCreate(Bundle bundle) {
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            // A missing key defaults to true, but with no arguments at all the field stays false.
            // So a bundle without the key gives a PIN screen and a null bundle gives a password
            // screen.
            this.isNumeric = arguments.getBoolean("isNumeric", true);
        }
        Window window;
        Activity activity = this.mActivity;
        // Soft input setup happens before super.onCreate, and only when the host activity and its
        // window exist. Numeric entry gets its own soft input mode plus a window flag; text entry
        // gets a different mode.
        if (activity != null && (window = activity.getWindow()) != null) {
            if (this.isNumeric) {
                window.setSoftInputMode(0);
                window.setFlags(131072, 131072);
            } else {
                window.setSoftInputMode(4);
            }
        }
        super.onCreate(bundle);
        // Enable the options menu once.
        setHasOptionsMenu(true);
        this.minLength = 4;
        this.maxLength = 16;
        this.stage = StageUI.InputPassword;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only these three editor action ids submit; any other returns false so the editor keeps
        // its default handling.
        if (actionId != 0 && actionId != 6 && actionId != 5) {
            return false;
        }
        submitCredential();
        return true;
    }

    public final void submitCredential() {
        Logger.debug("com.oplus.otaui.activity.fragment.ConfirmPasswordFragment", "onEditorCompleted");
        Editable text = this.passwordInput.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        LockscreenCredential credential = this.isNumeric ? LockscreenCredential.createPin(text) : LockscreenCredential.createPassword(text);
        AsyncTask asyncTask = this.checkTask;
        if (asyncTask != null) {
            // An earlier check still in flight is cancelled before the new one replaces it, so
            // checkTask always tracks the latest check.
            asyncTask.cancel(false);
        }
        this.checkTask = LockPatternChecker.checkCredential(this.mLockPatternUtils, credential, this.mUserId, new PasswordCheckCallback(this, 0));
    }

    /** The host window got focus: the soft keyboard comes back unless input is locked out. */
    public final void onHostWindowFocused(boolean focused) {
        if (focused && !this.isLocked && !this.isNumeric && this.passwordInput != null) {
            setImeVisible(true);
        }
    }

    public final void setImeVisible(boolean visible) {
        // Showing re-enables and focuses the field before asking for the keyboard on the current
        // focus. Hiding uses the field's window token, then clears focus and disables the field so
        // no typing reaches it during a lockout.
        InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService("input_method");
        if (visible) {
            this.passwordInput.setEnabled(true);
            this.passwordInput.requestFocus();
            inputMethodManager.showSoftInput(requireActivity().getCurrentFocus(), 0);
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(this.passwordInput.getWindowToken(), 0);
        this.passwordInput.clearFocus();
        this.passwordInput.setEnabled(false);
    }

    public final void updateUi() {
        Logger.info("com.oplus.otaui.activity.fragment.ConfirmPasswordFragment", "updataUi() mTipStage = " + this.stage);
        StageUI stage = this.stage;
        // The normal prompt restores the title and keyboard and empties the error text, undoing a
        // wrong or lockout stage.
        if (stage == StageUI.InputPassword) {
            setImeVisible(true);
            this.titleView.setText(2131755248);
            this.titleView.setVisibility(0);
            this.errorView.setText("");
            this.errorView.setVisibility(0);
            return;
        }
        if (stage == StageUI.InputPasswordWrong) {
            this.errorView.setText(getString(2131755445));
            this.errorView.setVisibility(0);
        } else if (stage == StageUI.InputPasswordWrongQuintic) {
            // The lockout stage hides the keyboard. The title is replaced with the formatted
            // remaining count only when lockoutRemaining is positive; otherwise the old title
            // stays.
            setImeVisible(false);
            int remaining = this.lockoutRemaining;
            if (remaining > 0) {
                this.titleView.setText(getFormattedString(remaining));
            }
            this.errorView.setText("");
            this.errorView.setVisibility(0);
        }
    }
}
