/*
 * A six-box code entry. An EditText from the inflated layout receives the typing, and
 * setVerifyCode copies its text one character per box, moves the focused look and notifies the
 * listener. Each box shows one of three backgrounds (normal, focused or error); showErrorState and
 * resetState switch between them and keep inErrorState in step. When setVerifyCode runs while the
 * error is shown, it posts -101 to the handler supplied by the owner.
 */
package com.oplus.otaui.enterprise.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.ota.R;

import java.util.ArrayList;

public class VerificationCodeInput extends LinearLayout {
    private EditText editText;
    private OnVerifyCodeChangeListener listener;
    private Context context;
    private Handler handler;

    private Drawable focusedBackground = null;
    private Drawable normalBackground = null;
    private Drawable errorBackground = null;
    /**
     * The six digit TextViews in order, box 0 first. Its size drives every loop and the focus
     * rules.
     */
    private ArrayList digitViews = new ArrayList();
    private boolean inErrorState = false;

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.verification_input, this);
        focusedBackground = getResources().getDrawable(R.drawable.num_selected_bg);
        normalBackground = getResources().getDrawable(R.drawable.num_unchecked_bg);
        errorBackground = getResources().getDrawable(R.drawable.num_error_bg);

        editText = (EditText) findViewById(R.id.verification_edit_text);
        editText.addTextChangedListener(new VerificationCodeWatcher(this));

        digitViews.add((TextView) findViewById(R.id.text_verification_code_digit_0));
        digitViews.add((TextView) findViewById(R.id.text_verification_code_digit_1));
        digitViews.add((TextView) findViewById(R.id.text_verification_code_digit_2));
        digitViews.add((TextView) findViewById(R.id.text_verification_code_digit_3));
        digitViews.add((TextView) findViewById(R.id.text_verification_code_digit_4));
        digitViews.add((TextView) findViewById(R.id.text_verification_code_digit_5));

        // Every box starts with the normal background and a click listener, then box 0 is marked
        // focused as the first box to fill.
        for (int i = 0; i < digitViews.size(); i++) {
            ((TextView)digitViews.get(i)).setBackground(normalBackground);
            ((TextView)digitViews.get(i)).setOnClickListener(new VerificationCodeClickListener(this));
        }

        ((TextView)digitViews.get(0)).setBackground(focusedBackground);
    }

    /**
     * Focus is requested now, and the keyboard request is posted so it runs after the view has
     * handled the focus change. It uses the constructor's context to get the InputMethodManager.
     */
    public void requestInputFocus() {
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        });
    }

    public void showErrorState() {
        for (int i = 0; i < digitViews.size(); i++) {
            ((TextView)digitViews.get(i)).setBackground(errorBackground);
        }
        inErrorState = true;
    }

    /**
     * Clears the error look for every box and gives the focused look to the last box, not the
     * first.
     */
    public void resetState() {
        for (int i = 0; i < digitViews.size(); i++) {
            ((TextView)digitViews.get(i)).setBackground(normalBackground);
        }
        ((TextView)digitViews.get(digitViews.size() - 1)).setBackground(focusedBackground);
        inErrorState = false;
    }

    /**
     * Example: "123" shows 1, 2 and 3 in boxes 0 to 2 and focuses box 3; "" focuses box 0; a full
     * six-character code keeps focus on box 5 because there is no next box. The listener must be
     * set before the first call, and the text may be at most six characters.
     */
    private void setVerifyCode(String str) {
        // All boxes are blanked first, so characters removed from the end of the text disappear
        // from their boxes.
        for (int i = 0; i < digitViews.size(); i++) {
            ((TextView)digitViews.get(i)).setBackground(normalBackground);
            ((TextView)digitViews.get(i)).setText("");
        }

        int len = str.length();
        int i = 0;
        while (i < len) {
            ((TextView)digitViews.get(i)).setText("" + str.charAt(i));
            ((TextView)digitViews.get(i)).setBackground(normalBackground);
            i++;
        }
        if (len == 0) {
            ((TextView)digitViews.get(0)).setBackground(focusedBackground);
        } else if (len == digitViews.size()) {
            ((TextView)digitViews.get(len - 1)).setBackground(focusedBackground);
        } else {
            ((TextView)digitViews.get(len)).setBackground(focusedBackground);
        }

        listener.onVerifyCodeChange(str);

        // any edit after a failed attempt clears the error display
        if (inErrorState && (handler != null)) {
            // Without a handler, the error look stays until resetState is called.
            handler.sendEmptyMessage(-101);
        }
    }

    /**
     * These static accessors give helper classes in this package the private state and
     * setVerifyCode.
     */
    static boolean isInErrorState(VerificationCodeInput input) {
        return input.inErrorState;
    }

    static Handler getHandler(VerificationCodeInput input) {
        return input.handler;
    }

    static void applyVerifyCode(VerificationCodeInput input, String code) {
        input.setVerifyCode(code);
    }

    public void setOnVerifyCodeChangeListener(
            OnVerifyCodeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The owner's handler, which must accept message -101.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public interface OnVerifyCodeChangeListener {
        void onVerifyCodeChange(String code);
    }
}
