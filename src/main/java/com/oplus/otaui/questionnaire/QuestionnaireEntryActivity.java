/*
 * Questionnaire invitation screen built on the shared base. onCreate binds the consent checkbox,
 * privacy text and two buttons, builds the privacy sentence with a link span, reports a start
 * event, and sizes the margins and buttons for the current screen type. Taking part requires the
 * checkbox; it reports a join event and opens QuestionnaireImpressionActivity with request 1000,
 * and result -1 from that request closes the whole task. Declining reports a reject event and
 * finishes. On each configuration change the margins are refreshed, while the button widths are
 * refreshed only after the fold and tablet checks pass.
 */
package com.oplus.otaui.questionnaire;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.checkbox.COUICheckBox;
import com.garberex.appcompat.textview.COUITextView;
import com.oplus.common.OtaCommonUtil;
import com.oplus.common.ScreenUtil;

import reporter.StatisticsReporter;
import ota.util.DeviceInfo;
import ota.util.Logger;
public class QuestionnaireEntryActivity extends QuestionnaireBaseActivity {
    /**
     * Set to this in onCreate and null before, so updateLayoutMargins and jumpToPrivacyPolicy must
     * not run before onCreate.
     */
    private QuestionnaireEntryActivity activity;
    private COUICheckBox checkBox;
    private COUIButton participateButton;
    private COUITextView privacyText;
    private COUIButton rejectButton;
    private RelativeLayout layout;
    /**
     * Screen type from the latest onCreate or configuration change, used to pick the button width.
     */
    private ScreenUtil.ScreenType screenType;

    /**
     * Starts from a default width and replaces it for SMALL, MEDIUM and LARGE; any other type
     * keeps the default. Both buttons get the same width, and requestLayout makes them measure
     * again at that width.
     */
    private void updateButtonWidth(ScreenUtil.ScreenType type) {
        int dimensionPixelSize = getResources().getDimensionPixelSize(2131166930);
        switch (type) {
            case SMALL:
                dimensionPixelSize = getResources().getDimensionPixelSize(2131166525);
                break;
            case MEDIUM:
                dimensionPixelSize = getResources().getDimensionPixelSize(2131166732);
                break;
            case LARGE:
                dimensionPixelSize = getResources().getDimensionPixelSize(2131166477);
                break;
            default:
                break;
        }
        this.participateButton.setWidth(dimensionPixelSize);
        this.rejectButton.setWidth(dimensionPixelSize);
        this.participateButton.requestLayout();
        this.rejectButton.requestLayout();
    }

    @Override
    protected final int getLayoutId() {
        return 2131492893;
    }

    @Override
    protected final int getTitleResId() {
        return 2131755479;
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = this;
        this.layout = (RelativeLayout) findViewById(2131296916);
        this.checkBox = (COUICheckBox) findViewById(2131296415);
        this.privacyText = (COUITextView) findViewById(2131297134);
        this.participateButton = (COUIButton) findViewById(2131296491);
        this.rejectButton = (COUIButton) findViewById(2131296492);
        // The sentence is a format string with the link text inserted, and the span range is where
        // that text lands; for example, "Read the Privacy Policy" with link text "Privacy Policy"
        // gives indexOf 9 and length 23.
        String string = this.activity.getString(2131755452);
        String string2 = this.activity.getString(2131755477);
        String format = String.format(string, new Object[]{string2});
        int indexOf = format.indexOf(string2);
        int length = string2.length() + indexOf;
        SpannableString spannableString = !TextUtils.isEmpty(format) && indexOf < format.length() ? new SpannableString(format) : new SpannableString(format);
        // Spans are set only when the link text is found in a non-empty sentence, with length
        // clamped to the sentence end; text before the link gets a colour span, the link gets an
        // EntryLinkSpan, and any text after it is left unstyled.
        if (!TextUtils.isEmpty(format) && indexOf >= 0 && indexOf < format.length()) {
            if (length > format.length()) {
                length = format.length();
            }
            spannableString.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(2131101636, null)), 0, indexOf, 33);
            spannableString.setSpan(new EntryLinkSpan(this, this.activity), indexOf, length, 33);
        }
        this.privacyText.setText(spannableString);
        // LinkMovementMethod lets spans in the text receive taps.
        this.privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        StatisticsReporter.reportEvent(this, "ota_report", "start_questionnaire", null);
        this.screenType = ScreenUtil.getScreenType(this);
        // Both calls use views and fields assigned above, so they must stay after the lookups.
        updateLayoutMargins();
        updateButtonWidth(this.screenType);
    }

    /**
     * Paints the window background, then gives the root layout a bottom margin from the taskbar
     * height and a top margin from the status-bar height, each converted from dp to pixels; the
     * root's params must be FrameLayout params or the cast throws.
     */
    public final void updateLayoutMargins() {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(2131101598));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.layout.getLayoutParams();
        QuestionnaireEntryActivity questionnaireEntryActivity = this.activity;
        layoutParams.bottomMargin = OtaCommonUtil.dpToPx(OtaCommonUtil.getTaskbarHeight(questionnaireEntryActivity), questionnaireEntryActivity);
        QuestionnaireEntryActivity questionnaireEntryActivity2 = this.activity;
        layoutParams.topMargin = OtaCommonUtil.dpToPx(OtaCommonUtil.getStatusBarHeightDp(questionnaireEntryActivity2), questionnaireEntryActivity2);
        this.layout.setLayoutParams(layoutParams);
    }

    /**
     * setPackage limits the intent to one package, and the extra statement_intent_flag is set to 2
     * for that page.
     */
    public final void jumpToPrivacyPolicy() {
        Logger.d("QuestionnaireEntryActivity", "jumpToPrivacyPolicy");
        Intent intent = new Intent("com.oplus.bootreg.activity.statementpage");
        intent.setPackage("com.coloros.bootreg");
        intent.putExtra("statement_intent_flag", 2);
        intent.setFlags(268435456);
        this.activity.startActivity(intent);
    }

    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 1000 from participateNow with result code -1 ends the whole task; any other
        // result leaves this screen open, so the user can try again.
        if (requestCode == 1000 && resultCode == -1) {
            finishAndRemoveTask();
        }
    }

    /**
     * Margins are refreshed on every change. Widths are refreshed only on devices that are not
     * flip devices and that either report a folding mode or are tablets, and only when
     * isFoldHandled is true, the folding mode is 1, or the device is a tablet. For example,
     * folding mode 0 with isFoldHandled false on a non-tablet is logged and skipped, while mode 1
     * updates. isFolded is only logged.
     */
    public final void onConfigurationChanged(Configuration configuration) {
        boolean foldedChange;
        super.onConfigurationChanged(configuration);
        updateLayoutMargins();
        // -1 is returned when the global setting is absent, and it marks a device as not foldable
        // below.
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
        // screenType is recomputed even when the widths end up unchanged.
        this.screenType = ScreenUtil.getScreenType(this);
        Logger.d("QuestionnaireEntryActivity", "onConfigurationChanged, isFlip:" + isFlip + ", folderState:" + folderState + ", isFoldedChange:" + isFoldedChange + ", isFolded:" + isFolded + ", isTableDevice:" + isTabletDevice);
        if (isFlip) {
            Logger.d("QuestionnaireEntryActivity", "flip device, do not answer onConfigurationChanged");
        } else if (folderState == -1 && !isTabletDevice) {
            Logger.d("QuestionnaireEntryActivity", "device is not foldable, do not answer onConfigurationChanged");
        } else if (!(isFoldedChange || folderState == 1 || isTabletDevice)) {
            Logger.d("QuestionnaireEntryActivity", "no foldedChange, do not answer onConfigurationChanged");
        } else {
            updateButtonWidth(this.screenType);
        }
    }

    /**
     * With the checkbox unticked, only a toast appears and no event is reported.
     */
    public void participateNow(View view) {
        if (this.checkBox.isChecked()) {
            StatisticsReporter.reportEvent(this, "ota_report", "join_questionnaire", null);
            startActivityForResult(new Intent(this, QuestionnaireImpressionActivity.class), 1000);
            return;
        }
        Toast.makeText(this, 2131755478, 0).show();
    }

    /**
     * The reject event is reported before finish, so it is sent even though the screen closes.
     */
    public void dontParticipate(View view) {
        StatisticsReporter.reportEvent(this, "ota_report", "reject_questionnaire", null);
        finish();
    }
}
