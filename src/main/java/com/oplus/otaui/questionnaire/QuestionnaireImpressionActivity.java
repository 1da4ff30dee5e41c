/*
 * Impression question screen of the questionnaire: tapping one of five rows checks that row's
 * radio button and records a score from 5 down to 1, and nextStep passes the score on to the
 * feedback screen. onCreate binds the views, sends every row click to onClick, then sets the
 * window margins and the next button width. A configuration change always refreshes the margins
 * but resizes the button only when the fold and tablet checks pass. When the feedback screen
 * returns RESULT_OK, this screen also returns RESULT_OK and finishes.
 */
package com.oplus.otaui.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.R;
import com.oplus.common.ScreenUtil;

import ota.util.DeviceInfo;
import ota.util.Logger;
public class QuestionnaireImpressionActivity extends QuestionnaireBaseActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;

    private RelativeLayout row5;
    private RelativeLayout row4;
    private RelativeLayout row3;
    private RelativeLayout row2;
    private RelativeLayout row1;

    private RadioButton radio5;
    private RadioButton radio4;
    private RadioButton radio3;
    private RadioButton radio2;
    private RadioButton radio1;

    private COUIButton nextButton;

    private ScreenUtil.ScreenType screenType;
    /**
     * Chosen score from 1 to 5; it stays at the field default 0 until a row is tapped, and
     * nextStep treats 0 as no answer.
     */
    private int impressionScore;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_questionnaire_impression;
    }

    @Override
    protected final int getTitleResId() {
        return R.string.questionnaire_question_impression_title;
    }

    /**
     * Set to this in onCreate and used as the Context for the margin helpers; it is null before
     * onCreate runs.
     */
    private QuestionnaireImpressionActivity activity = null;


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        rootLayout = findViewById(R.id.impression_rl);

        row5 = findViewById(R.id.impression_5);
        row4 = findViewById(R.id.impression_4);
        row3 = findViewById(R.id.impression_3);
        row2 = findViewById(R.id.impression_2);
        row1 = findViewById(R.id.impression_1);

        radio5 = findViewById(R.id.radio_5);
        radio4 = findViewById(R.id.radio_4);
        radio3 = findViewById(R.id.radio_3);
        radio2 = findViewById(R.id.radio_2);
        radio1 = findViewById(R.id.radio_1);

        nextButton = findViewById(R.id.impression_next);

        row5.setOnClickListener(this);
        row4.setOnClickListener(this);
        row3.setOnClickListener(this);
        row2.setOnClickListener(this);
        row1.setOnClickListener(this);

        // Runs after rootLayout is found, because updateMargins reads its layout params.
        updateMargins();

        // Kept for sizing the button; onConfigurationChanged reads it again on fold/unfold
        // changes.
        screenType = ScreenUtil.getScreenType(this);

        updateButtonWidth(screenType);
    }

    /**
     * Paints the window background and sets rootLayout's margins so the content sits between the
     * status bar and the taskbar; both heights go through dpToPx before they become margins.
     */
    public final void updateMargins()
    {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int bgColor = getResources().getColor(R.color.o_jump_ota_bg_color);
        decorView.setBackgroundColor(bgColor);

        // The cast requires rootLayout's params to be FrameLayout params; setLayoutParams at the
        // end applies the new margins.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        int taskbarHeight = OtaCommonUtil.getTaskbarHeight(activity);
        int bottomMarginPx = OtaCommonUtil.dpToPx(taskbarHeight, activity);
        params.bottomMargin = bottomMarginPx;
        Logger.d("QuestionnaireImpressionActivity", "bottomMargin = " + params.bottomMargin);
        int statusBarHeight = OtaCommonUtil.getStatusBarHeightDp(activity);
        int topMarginPx = OtaCommonUtil.dpToPx(statusBarHeight, activity);
        params.topMargin = topMarginPx;
        rootLayout.setLayoutParams(params);
    }

    /**
     * Picks the button width by screen class: SMALL keeps the text max width, MEDIUM and LARGE use
     * their own content widths, and any other value keeps the text max width read first.
     */
    private void updateButtonWidth(ScreenUtil.ScreenType screenType) {
        int width = getResources().getDimensionPixelSize(R.dimen.questionnaire_text_max_width);

        switch (screenType) {
            case SMALL:
                width = getResources().getDimensionPixelSize(R.dimen.questionnaire_text_max_width);
                break;
            case MEDIUM:
                width = getResources().getDimensionPixelSize(R.dimen.questionnaire_contents_width_m);
                break;
            case LARGE:
                width = getResources().getDimensionPixelSize(R.dimen.questionnaire_contents_width_l);
                break;
            default:
                break;
        }

        nextButton.setWidth(width);
        nextButton.requestLayout();
    }

    /**
     * Shows a toast and stops until a score is chosen; otherwise starts the feedback screen with
     * the score in the impression_score extra under request code 1000.
     */
    public void nextStep(View view) {
        if (impressionScore == 0) {
            Toast.makeText(this, R.string.questionnaire_bottom_message, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, QuestionnaireFeedbackActivity.class);
        intent.putExtra("impression_score", impressionScore);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1000 closes this screen and hands RESULT_OK back to the
        // caller; a cancel leaves the user here to change the score.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Works as a single-choice group: all five radios are cleared before the tapped row's radio is
     * checked, so only one stays checked. For example, tapping impression_3 after impression_5
     * unchecks radio5, checks radio3 and sets the score to 3.
     */
    @Override
    public void onClick(View v) {
        radio5.setChecked(false);
        radio4.setChecked(false);
        radio3.setChecked(false);
        radio2.setChecked(false);
        radio1.setChecked(false);
        switch (v.getId()) {
            case R.id.impression_5:
                radio5.setChecked(true);
                impressionScore = 5;
                break;
            case R.id.impression_4:
                radio4.setChecked(true);
                impressionScore = 4;
                break;
            case R.id.impression_3:
                radio3.setChecked(true);
                impressionScore = 3;
                break;
            case R.id.impression_2:
                radio2.setChecked(true);
                impressionScore = 2;
                break;
            case R.id.impression_1:
                radio1.setChecked(true);
                impressionScore = 1;
                break;
        }
    }

    /**
     * The margins are refreshed before any early return, so they follow every configuration
     * change; only the button width depends on the checks below.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateMargins();

        // The fallback -1 covers an absent setting, and the check below logs that case as a device
        // that is not foldable.
        int folderState = Settings.Global.getInt(getContentResolver(),
                "oplus_system_folding_mode",
                -1);
        boolean isFolded = DeviceInfo.isFolded(QuestionnaireImpressionActivity.this);
        boolean isFlip = DeviceInfo.isFlipDevice();
        boolean isFoldHandled = isFoldHandled();

        boolean isTableDevice = DeviceInfo.isTabletDevice();
        Logger.d("QuestionnaireImpressionActivity",
                "onConfigurationChanged, isFlip:" + isFlip
                        + ", folderState:" + folderState
                        + ", isFoldedChange:" + isFoldHandled
                        + ", isFolded:" + isFolded
                        + ", isTableDevice:" + isTableDevice);

        // Flip devices never resize the button here. Other devices continue only if they are
        // tablets or the setting is present; a device that is not a tablet also needs
        // isFoldHandled true or a setting of 1.
        if (isFlip) {
            Logger.d("QuestionnaireImpressionActivity", "flip device, do not answer onConfigurationChanged");
            return;
        }
        if (folderState == -1 && !isTableDevice) {
            Logger.d("QuestionnaireImpressionActivity", "device is not foldable, do not answer onConfigurationChanged");
            return;
        }
        if (!isFoldHandled && folderState != 1 && !isTableDevice) {
            Logger.d("QuestionnaireImpressionActivity", "no foldedChange, do not answer onConfigurationChanged");
            return;
        }

        //Handle button width update on fold/unfold events
        screenType = ScreenUtil.getScreenType(this);

        updateButtonWidth(screenType);
    }
}
