/*
 * Shows the screen for a failed local update. It shows the logo, a version line, a title, and a
 * reason text picked from the stored failure code, plus two buttons. One button opens the system
 * document picker and the other asks the host EntryActivity to retry. onAttach must run first,
 * because onCreateView, changeButtonWidth and the click handler all use the activity and context
 * it stores. All displayed values come from PreferenceManager keys, so the screen reflects
 * whatever the update flow saved before this fragment was shown.
 */
package com.oplus.otaui.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.ota.R;
import com.oplus.otaui.activity.EntryActivity;

import java.util.HashMap;

import click.BaseClickListener;
import feature.FeatureOption;
import prefs.PreferenceManager;
import strings.TextConcat;
import util.FileUtils;
import ota.util.Logger;
import util.ScreenUtils;

public class FragmentLocalUpdateFailed extends Fragment {
    private static final String TAG = "FragmentLocalUpdateFailed";
    private Context context;
    private EntryActivity entryActivity;
    private COUIButton selectFileButton;
    private COUIButton retryButton;
    private View rootView;
    private ImageView logoImage;
    /**
     * Several codes share one reason resource. A code missing from this map is not an error:
     * onCreateView then falls back to the title resource as the reason.
     */
    private static final HashMap<Integer, Integer> ERROR_CODE_TO_MESSAGE = new HashMap<>();

    // failure error code -> reason text resource
    static {
        ERROR_CODE_TO_MESSAGE.put(-101, 2131755321);
        ERROR_CODE_TO_MESSAGE.put(-6, 2131755321);

        ERROR_CODE_TO_MESSAGE.put(-7, 2131755322);
        ERROR_CODE_TO_MESSAGE.put(-8, 2131755320);
        ERROR_CODE_TO_MESSAGE.put(-104, 2131755324);
        ERROR_CODE_TO_MESSAGE.put(-105, 2131755322);

        ERROR_CODE_TO_MESSAGE.put(-19, 2131755321);
        ERROR_CODE_TO_MESSAGE.put(-35, 2131755321);
        ERROR_CODE_TO_MESSAGE.put(-34, 2131755321);
        ERROR_CODE_TO_MESSAGE.put(-43, 2131755321);
        ERROR_CODE_TO_MESSAGE.put(-130, 2131755321);
        ERROR_CODE_TO_MESSAGE.put(-131, 2131755321);
        ERROR_CODE_TO_MESSAGE.put(-132, 2131755321);
        ERROR_CODE_TO_MESSAGE.put(-133, 2131755321);
        ERROR_CODE_TO_MESSAGE.put(-134, 2131755321);
        ERROR_CODE_TO_MESSAGE.put(-135, 2131755321);

    }

    /**
     * Routes clicks by view id, so one class serves both buttons, and any other id does nothing.
     */
    class ButtonClickListener extends BaseClickListener {

        @Override
        protected void onClicked(View v) {
            int id = v.getId();
            if (id == R.id.select_file_btn) {
                // let the user pick the update package from storage
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                // The request is started from the activity, not the fragment, so the picked
                // document arrives in EntryActivity's onActivityResult with request code 100.
                entryActivity.startActivityForResult(intent, 100);
            } else if (id == R.id.retry_btn) {
                // Retrying is left entirely to the activity; this fragment holds no update state
                // of its own.
                entryActivity.retryLocalUpdate();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The cast assumes the host is always EntryActivity; any other host throws
        // ClassCastException here.
        entryActivity = (EntryActivity) activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG, "onConfigurationChanged");
        // logoImage is only assigned in onCreateView, so this re-fit relies on the view already
        // existing.
        FileUtils.adjustLogoImage(entryActivity, logoImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");

        // The false argument leaves attaching to the container to the fragment framework, which
        // adds the returned root itself.
        rootView = inflater.inflate(2131493042, container, false);

        selectFileButton = rootView.findViewById(R.id.select_file_btn);
        selectFileButton.setOnClickListener(new ButtonClickListener());
        selectFileButton.setText(2131755317);

        retryButton = rootView.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new ButtonClickListener());
        retryButton.setText(2131755323);

        // Must come after both findViewById calls, because it reads and rewrites the two buttons'
        // layout params.
        changeButtonWidth();

        // Uses the version of the chosen local package, falling back to the device's current
        // version from FileUtils when none was saved.
        String oplusVersion = PreferenceManager.getInstance().getString("local_pkg_oplus_version", FileUtils.getOplusVersion());
        String androidVersion = TextConcat.join("Android ", PreferenceManager.getInstance().getString("local_pkg_android_version", ""));
        // The result is shaped as the display version, then " | ", then the Android part.
        String appenderString = FileUtils.getDisplayVersion(entryActivity, oplusVersion) + " | " + androidVersion;
        logoImage = rootView.findViewById(R.id.logo_image);
        logoImage.setImageDrawable(FileUtils.getLogoDrawable(entryActivity));
        FileUtils.adjustLogoImage(entryActivity, logoImage);

        String title = "";
        // This resource is the default title, and also the fallback reason text when the error
        // code is unmapped.
        int titleId = 2131755329;

        // The value is -1 when no state was ever saved.
        int currentStatus = PreferenceManager.getInstance().getInt("update_state", -1);

        // Only in this case does the version line get text. Otherwise version_info_text is set to
        // the empty string and shows nothing.
        if (FeatureOption.isEnabled() && currentStatus != 15) {
            titleId = 2131755618;
            title = appenderString;
        }

        int errorCode = PreferenceManager.getInstance().getInt("local_update_failed_error_code", -1);
        // Worked cases: a stored -7 selects its mapped reason, while -1 (nothing stored) or any
        // unmapped code yields titleId, so the content repeats the title text.
        int result = ERROR_CODE_TO_MESSAGE.getOrDefault(errorCode, titleId);

        TextView versionInfoTextView = rootView.findViewById(R.id.version_info_text);
        versionInfoTextView.setText(title);

        TextView titleTv = rootView.findViewById(R.id.title_text);
        titleTv.setText(entryActivity.getString(titleId));

        TextView contentTextView = rootView.findViewById(R.id.content_text);
        contentTextView.setText(entryActivity.getString(result));

        return rootView;
    }

    /**
     * Gives both buttons one equal width, capped by a maximum that depends on the screen size.
     */
    public void changeButtonWidth() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                retryButton.getLayoutParams();
        LinearLayout.LayoutParams layoutParamsSelectButton = (LinearLayout.LayoutParams)
                selectFileButton.getLayoutParams();
        int small_button_left_and_right_margin = (int) context.getResources().getDimension(2131166116);
        int between_margin = (int) context.getResources().getDimension(2131166115);
        int maxWidth;
        // Half of what is left after the gap and both outer margins. For example, a 1080 px screen
        // with a 24 px gap and 48 px margins gives (1080 - 24 - 96) / 2 = 480. A cap of 400 then
        // lowers it to 400.
        int screenWidth = (ScreenUtils.getScreenWidth(context)-between_margin - small_button_left_and_right_margin * 2) / 2;

        // Only the exact string "SMALL" takes the first cap. Every other size falls to the else
        // branch, which the log labels MEDIUM.
        if(ScreenUtils.getScreenSize(context).equals("SMALL")) {
            maxWidth = (int) context.getResources().getDimension(2131166519);
            if(screenWidth > maxWidth) {
                screenWidth = maxWidth;
            }
            layoutParams.width = screenWidth;
            layoutParamsSelectButton.width = screenWidth;
            Logger.d(TAG, "changeButtonWidth, SMALL screen width = " + screenWidth + ",maxWidth = "+ maxWidth);
        } else {
            maxWidth = (int) context.getResources().getDimension(2131166075);
            if(screenWidth > maxWidth) {
                screenWidth = maxWidth;
            }
            layoutParams.width = screenWidth;
            layoutParamsSelectButton.width = screenWidth;
            Logger.d(TAG, "changeButtonWidth, MEDIUM screen width = " + screenWidth + ",maxWidth = "+ maxWidth);
        }

        // Setting the params back makes each button request a new layout, so the new widths take
        // effect.
        retryButton.setLayoutParams(layoutParams);
        selectFileButton.setLayoutParams(layoutParamsSelectButton);
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach");
        super.onDetach();
        // After this, entryActivity is null, so later code must check it, as onViewCreated does.
        entryActivity = null;
    }

    @Override
    public String toString() {
        return "FragmentLocalUpdateFailed{}";
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Logger.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The menu item is enabled only during a local update, and only if the activity has
        // already created it.
        boolean isLocalUpdate = PreferenceManager.getInstance().getBoolean("is_local_update", false);
        if (entryActivity != null && entryActivity.menuItem != null && isLocalUpdate) {
            entryActivity.menuItem.setEnabled(true);
        }
    }
}
