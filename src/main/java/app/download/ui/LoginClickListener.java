/*
 * Click handler that passes the NoWifiFragment's host context to the network utility's login
 * handler and does nothing else.
 */
package app.download.ui;

import android.view.View;

import com.oplus.util.OplusNetworkUtil;

final class LoginClickListener implements View.OnClickListener {

    final NoWifiFragment fragment;

    LoginClickListener(NoWifiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        OplusNetworkUtil.onClickLoginBtn(NoWifiFragment.getActivityContext(fragment));
    }
}
