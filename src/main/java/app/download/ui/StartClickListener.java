/*
 * Click handler that asks the NoWifiFragment's host, cast to the download activity, to query the
 * network state again; a host of any other type throws ClassCastException.
 */
package app.download.ui;

import android.view.View;

import com.oplus.otaui.enterprise.ui.EnterpriseDownloadActivity;

final class StartClickListener implements View.OnClickListener {

    final NoWifiFragment fragment;

    StartClickListener(NoWifiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ((EnterpriseDownloadActivity) NoWifiFragment.getActivityContext(fragment)).queryNetworkState();
    }
}
