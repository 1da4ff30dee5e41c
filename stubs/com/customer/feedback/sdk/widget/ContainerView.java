// Stand-in for the feedback SDK's ContainerView (feedback SDK, not served by a registry): the frame
// that holds the feedback page and shows its loading, error or content state.
package com.customer.feedback.sdk.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ContainerView extends FrameLayout {

    public static final int STATE_LOADING = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_CONTENT = 2;

    private final TextView stateView;

    public ContainerView(Context context) {
        super(context);
        stateView = new TextView(context);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    /** Shows the given state: 0 loading, 1 network error, 2 the feedback page. */
    public void feedbacka(int state) {
        if (state == STATE_LOADING) {
            stateView.setText("Loading…");
        } else if (state == STATE_ERROR) {
            stateView.setText("Network unavailable");
        } else {
            stateView.setText("");
        }
    }

    /** Press feedback for views inside the container: dims a pressed view and restores it. */
    public static boolean handleTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.5f);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1f);
        }
        return false;
    }
}
