/*
 * Link span for the questionnaire entry text. A tap calls the entry activity's
 * jumpToPrivacyPolicy, and the span draws in the questionnaire link color with no shadow.
 */
package com.oplus.otaui.questionnaire;

import android.annotation.NonNull;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.oplus.ota.R;

final class EntryLinkSpan extends ClickableSpan {
    final QuestionnaireEntryActivity activity;
    final Context context;

    EntryLinkSpan(QuestionnaireEntryActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(@NonNull View view) {
        activity.jumpToPrivacyPolicy();
    }

    /**
     * This does not call super, so ClickableSpan's default link color and underline are never
     * applied; only the resource color is set.
     */
    @Override
    public final void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(context.getResources().getColor(R.color.questionnaire_entry_text_link, null));
        ds.clearShadowLayer();
    }
}
