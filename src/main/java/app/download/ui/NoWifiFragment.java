/*
 * Shows a no-network screen inside the host download activity. It inflates the layout, fills the
 * prompt text and login button from the fragment arguments, and plays a day or night animation.
 * The host activity is held from onAttach to onDetach and is read by the night-mode check and by
 * getActivityContext. Clicks on the start and login buttons go to listener objects built with this
 * fragment.
 */
package app.download.ui;

import com.oplus.ota.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.common.OtaCommonUtil;
import com.oplus.otaui.enterprise.ui.EnterpriseDownloadActivity;

import ota.util.Logger;
public class NoWifiFragment extends Fragment {
    private TextView mShowTextView = null;
    private COUIButton mLoginButton = null;
    private Activity mActivity = null;
    private EnterpriseDownloadActivity mDownloadActivity = null;
    private View mView = null;
    private int mShowResId = 0;
    private boolean mNeedLogin = false;
    private EffectiveAnimationView imageView;

    /**
     * Returns the attached activity, which is null before onAttach and after onDetach.
     */
    static Context getActivityContext(NoWifiFragment fragment) {
        return fragment.mActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The host must be an EnterpriseDownloadActivity; any other activity makes this cast throw
        // ClassCastException.
        mDownloadActivity = (EnterpriseDownloadActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_no_wifi, parent, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping both references keeps the detached fragment from holding on to the activity.
        mActivity = null;
        mDownloadActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("NoWifiFragment", "onResume");
    }
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        imageView = view.findViewById(R.id.mobile_imageview);
        view.findViewById(R.id.btn_start).setOnClickListener(new StartClickListener(this));
        mShowTextView = (TextView) view.findViewById(R.id.tv_prompt_show);
        Bundle data = getArguments();
        if (data != null) {
            // A missing bundle or key leaves the id at 0 and the login button hidden; an id of 0
            // keeps the layout's own prompt text.
            mShowResId = data.getInt("showStringId", 0);
            mNeedLogin = data.getBoolean("need_login", false);
        }
        if (mShowResId != 0) mShowTextView.setText(mShowResId);

        // mView is the view that onCreateView returned, so this lookup finds the same button it
        // would find through the view parameter.
        mLoginButton = (COUIButton) mView.findViewById(R.id.loginButton);
        mLoginButton.setOnClickListener(new LoginClickListener(this));

        if (mNeedLogin) {
            mLoginButton.setVisibility(View.VISIBLE);
        } else {
            mLoginButton.setVisibility(View.GONE);
        }
        if (imageView != null) {
            // The check uses the attached activity, so dark theme picks nonetwork_night and any
            // other theme picks nonetwork before playback starts.
            if (OtaCommonUtil.isNightMode(mActivity)) {
                Logger.d("NoWifiFragment", " isDarkMode : " + OtaCommonUtil.isNightMode(mActivity) + " , set imageView alpha");
                imageView.setAnimation(R.raw.nonetwork_night);
            } else {
                imageView.setAnimation(R.raw.nonetwork);
            }
            imageView.playAnimation();
        }
    }

    @Override
    public String toString() {
        return "FragmentNoWifi{}";
    }
}
