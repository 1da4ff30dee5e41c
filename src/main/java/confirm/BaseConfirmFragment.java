package confirm;

import android.app.Activity;
import android.content.Context;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.internal.widget.LockPatternUtils;
import com.oplus.ota.R;
import com.oplus.otaui.activity.fragment.BasePasswordFragment;

import app.settings.SettingsHelper;
import ota.strategy.OtaStrategy;

/**
 * Shared state of the lock-screen confirmation fragments (PIN, pattern, password): the host
 * activity, the lock settings of the current user, the install entry that asked for the check
 * ("install_from_type" of the host's intent) and the tip views and "install tonight" check box.
 */
public class BaseConfirmFragment extends BasePasswordFragment {

    public Activity mActivity;
    public LockPatternUtils mLockPatternUtils;
    public int mUserId;
    public String mSource;
    public TextView mTipView;
    public TextView mSubTipView;
    public CheckBox mCheckBox;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // requireActivity cannot fail here, because onAttach runs once the fragment is attached.
        mActivity = requireActivity();
        mLockPatternUtils = new LockPatternUtils(mActivity);
        mUserId = UserHandle.myUserId();
        // Null when the activity has no intent or the intent lacks the extra.
        mSource = mActivity.getIntent() == null ? null : mActivity.getIntent().getStringExtra("install_from_type");
    }

    public final boolean isAttached() {
        // mActivity is only set in onAttach, so isAdded alone is not enough to know it is usable.
        return isAdded() && mActivity != null;
    }

    /** The sub tip next to the check box toggles the box, like its label. */
    protected final void setupViews(View root) {
        if (mSubTipView != null && mCheckBox != null) {
            mSubTipView.setOnClickListener(view -> mCheckBox.toggle());
        }
    }

    /** The user confirmed and chose to install tonight: night install is turned on and scheduled. */
    public final void setTonightInstall() {
        // Uses the application context, which outlives the activity and the scheduled alarm.
        Context context = mActivity.getApplicationContext();
        reportPasswordSuccess();
        // The flag is written through both paths, and only after success has been reported, before
        // the alarm is scheduled.
        Settings.Global.putInt(context.getContentResolver(), "can_update_at_night", 1);
        SettingsHelper.GlobalSettingsWriter.putInt(context.getContentResolver(), "can_update_at_night", 1);
        OtaStrategy.scheduleAutoInstallPowerOnAlarm(context, "at_night_install_entry");
    }

    /** The user confirmed and installs now. */
    public final void setInstallNow() {
        reportPasswordSuccess();
    }

    /** The lockout prompt: try again after the given number of seconds. */
    public final String getFormattedString(Integer seconds) {
        return getString(R.string.lockout_try_again_seconds, seconds);
    }
}
