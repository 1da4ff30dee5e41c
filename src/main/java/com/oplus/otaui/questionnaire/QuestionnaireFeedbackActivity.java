/*
 * Final questionnaire screen that collects free-text feedback together with the impression score
 * passed in its starting intent. onCreate binds the root layout, input, submit button, scroll view
 * and scroll hint, and sets the margins. It then shows a toast whenever the text reaches 1000
 * characters and shows or hides the hint as the content scrolls. commitFeedback reports the score
 * and text as a single event, sets result -1 and finishes. Configuration changes refresh the
 * margins and, under the same fold and tablet checks as the entry screen, the submit button width.
 */
package com.oplus.otaui.questionnaire;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.common.OtaCommonUtil;
import com.oplus.common.ScreenUtil;

import reporter.StatisticsReporter;
import ota.util.DeviceInfo;
import ota.util.Logger;
public class QuestionnaireFeedbackActivity extends QuestionnaireBaseActivity {
    /**
     * Null until onCreate assigns it; updateLayoutMargins reads it, so it must be set first.
     */
    private QuestionnaireFeedbackActivity activity = null;
    private EditText feedbackInput;
    /**
     * Stays 0 when the intent has no impression_score extra or getIntent returns null.
     */
    private int impressionScore;
    private RelativeLayout rootLayout;
    private View scrollHint;
    private ScrollView scrollView;
    private COUIButton submitButton;
    private ScreenUtil.ScreenType screenType;

    /**
     * Package-level static accessors for the hint and scroll view; they return null before
     * onCreate binds them.
     */
    static View getScrollHint(QuestionnaireFeedbackActivity questionnaireFeedbackActivity) {
        return questionnaireFeedbackActivity.scrollHint;
    }

    static ScrollView getScrollView(QuestionnaireFeedbackActivity questionnaireFeedbackActivity) {
        return questionnaireFeedbackActivity.scrollView;
    }

    /**
     * SMALL reads the same dimension as the default, while MEDIUM and LARGE use their own; only
     * the submit button is resized.
     */
    private void updateButtonWidth(ScreenUtil.ScreenType type) {
        int dimensionPixelSize = getResources().getDimensionPixelSize(2131166930);
        switch (type) {
            case SMALL:
                dimensionPixelSize = getResources().getDimensionPixelSize(2131166930);
                break;
            case MEDIUM:
                dimensionPixelSize = getResources().getDimensionPixelSize(2131166477);
                break;
            case LARGE:
                dimensionPixelSize = getResources().getDimensionPixelSize(2131166508);
                break;
            default:
                break;
        }
        this.submitButton.setWidth(dimensionPixelSize);
        this.submitButton.requestLayout();
    }

    /**
     * Score 4 with the text "ok" reports {impression_score="4", feedback_content="ok"}; the text
     * is sent exactly as typed, even when it is empty.
     */
    public void commitFeedback(View view) {
        int score = this.impressionScore;
        String content = this.feedbackInput.getText().toString();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("impression_score", String.valueOf(score));
        map.put("feedback_content", content);
        StatisticsReporter.reportEvent(this, "ota_report", "questionnaire_feedback", map);
        // setResult must come before finish for the caller to receive -1.
        setResult(-1);
        finish();
    }

    /**
     * Margins are refreshed on every change. Button width follows the same decision as the entry
     * screen: it is skipped on flip devices, on devices with no folding mode that are not tablets,
     * and when there is no fold change, folding mode is not 1 and the device is not a tablet.
     */
    public final void onConfigurationChanged(Configuration configuration) {
        boolean foldedChange;
        super.onConfigurationChanged(configuration);
        updateLayoutMargins();
        int folderState = Settings.Global.getInt(getContentResolver(), "oplus_system_folding_mode", -1);
        boolean isFolded = DeviceInfo.isFolded(this);
        boolean isFlip = DeviceInfo.isFlipDevice();
        if (isFoldHandled()) {
            foldedChange = true;
        } else {
            foldedChange = false;
        }
        boolean isFoldedChange = foldedChange;
        boolean isTabletDevice = DeviceInfo.isTabletDevice();
        this.screenType = ScreenUtil.getScreenType(this);
        Logger.d("QuestionnaireFeedbackActivity", "onConfigurationChanged, isFlip:" + isFlip + ", folderState:" + folderState + ", isFoldedChange:" + isFoldedChange + ", isFolded:" + isFolded + ", isTableDevice:" + isTabletDevice);
        if (isFlip) {
            Logger.d("QuestionnaireFeedbackActivity", "flip device, do not answer onConfigurationChanged");
        } else if (folderState == -1 && !isTabletDevice) {
            Logger.d("QuestionnaireFeedbackActivity", "device is not foldable, do not answer onConfigurationChanged");
        } else if (!(isFoldedChange || folderState == 1 || isTabletDevice)) {
            Logger.d("QuestionnaireFeedbackActivity", "no foldedChange, do not answer onConfigurationChanged");
        } else {
            updateButtonWidth(this.screenType);
        }
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = this;
        this.rootLayout = (RelativeLayout) findViewById(2131296916);
        this.feedbackInput = (EditText) findViewById(2131296577);
        this.submitButton = (COUIButton) findViewById(2131296383);
        this.scrollView = (ScrollView) findViewById(2131296708);
        this.scrollHint = findViewById(2131296543);
        // Runs after activity is assigned above, because updateLayoutMargins reads that field.
        updateLayoutMargins();
        this.feedbackInput.addTextChangedListener(new TextWatcher() {
            public final void afterTextChanged(Editable editable) {
                // The toast repeats on every edit while the length is 1000 or more, not only when
                // the length first reaches that value; the text itself is not shortened.
                if (editable.length() >= 1000) {
                    Toast.makeText(QuestionnaireFeedbackActivity.this, 2131755458, 0).show();
                }
            }

            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        // The score is read once here and kept for commitFeedback.
        Intent intent = getIntent();
        if (intent != null) {
            this.impressionScore = intent.getIntExtra("impression_score", 0);
        }
        this.screenType = ScreenUtil.getScreenType(this);
        updateButtonWidth(this.screenType);
        this.scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            // For example, scrollY 600 plus height 400 reaches a child height of 1000 and hides
            // the hint, while scrollY 500 shows it; the check reads child 0, so the scroll view
            // needs a child.
            public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Hide the scroll hint once the bottom of the content is reached
                if (view.getScrollY() + view.getHeight() >= QuestionnaireFeedbackActivity.this.scrollView.getChildAt(0).getMeasuredHeight()) {
                    QuestionnaireFeedbackActivity.this.scrollHint.setVisibility(8);
                } else {
                    QuestionnaireFeedbackActivity.this.scrollHint.setVisibility(0);
                }
            }
        });
    }

    /**
     * Same margin logic as the entry screen: a taskbar-height bottom margin and a
     * status-bar-height top margin, converted from dp to pixels, on params that must be
     * FrameLayout params.
     */
    public final void updateLayoutMargins() {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(2131101598));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.rootLayout.getLayoutParams();
        QuestionnaireFeedbackActivity questionnaireFeedbackActivity = this.activity;
        layoutParams.bottomMargin = OtaCommonUtil.dpToPx(OtaCommonUtil.getTaskbarHeight(questionnaireFeedbackActivity), questionnaireFeedbackActivity);
        QuestionnaireFeedbackActivity questionnaireFeedbackActivity2 = this.activity;
        layoutParams.topMargin = OtaCommonUtil.dpToPx(OtaCommonUtil.getStatusBarHeightDp(questionnaireFeedbackActivity2), questionnaireFeedbackActivity2);
        this.rootLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected final int getLayoutId() {
        return 2131492894;
    }

    @Override
    protected final int getTitleResId() {
        return 2131755459;
    }
}
