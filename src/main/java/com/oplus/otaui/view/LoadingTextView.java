/*
 * Relative layout that inflates a checking-status layout holding a text line and a progress
 * indicator. It shows the checking message with one extra trailing space that carries a ClickSpan.
 * Under a custom theme the styling work is posted to the indicator's queue; otherwise the text
 * color is chosen by dark mode. A ViewRunnable is posted on the text view after setup and again
 * after every size change, but only when both child views were found.
 */
package com.oplus.otaui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.k0_2;

import com.garberex.appcompat.progressbar.COUICompProgressIndicator;
import com.oplus.ota.R;

import common.OtaUtils;
import common.ProductUtil;

import spans.ClickSpan;

import tasks.ViewRunnable;

public class LoadingTextView extends RelativeLayout {

    public final String tag = "LoadingTextView";
    public TextView textView;
    public COUICompProgressIndicator progressIndicator;
    public Context context;

    public LoadingTextView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below search this view's own children.
        View view = View.inflate(context, R.layout.progress_bar_checking_white_color, this);
        textView = view.findViewById(R.id.loading_text);
        progressIndicator = view.findViewById(R.id.loading_text_progress);

        String originalText = context.getString(R.string.ota_update_checking);
        // Worked example: a message of length n becomes n+1 characters, and the span covers [n,
        // n+1), which is only the added space. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge outside the span.
        String styledText = originalText + " ";
        SpannableString spannableString = new SpannableString(styledText);
        spannableString.setSpan(
                new ClickSpan(this, context), originalText.length(), originalText.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);

        if (ProductUtil.isCustomTheme()) {
            // Posting defers this work to a later pass of the UI thread instead of running it
            // during construction.
            progressIndicator.post(new k0_2(18, this, context));
        } else {
            // 根据当前模式设置文字颜色。
            if (OtaUtils.isDarkMode(context)) {
                textView.setTextColor(Color.parseColor(""));
            } else {
                textView.setTextColor(Color.parseColor(""));
            }
            // Lets the system's force-dark handling adjust this text further.
            textView.setForceDarkAllowed(true);
        }
        // findViewById returns null when the layout lacks an id, so the runnable is posted only
        // when both views exist.
        if (progressIndicator != null && textView != null) {
            textView.post(new ViewRunnable(18, this));
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The same runnable is posted again on every size change, so it runs against the new
        // dimensions.
        if (progressIndicator != null
         && textView != null) {
            textView.post(new ViewRunnable(18, this));
        }
    }
}
