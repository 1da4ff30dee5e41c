/*
 * Turns a tap on the download screen's progress button into one action on the hosting download
 * activity, based on the update state stored in EnterpriseDbUtil. The state is read again on every
 * tap through the fragment's host context and logged before the switch picks an action. States not
 * listed, such as 8, 9 or 11, do nothing. Both fragment accessors read fields that
 * DownloadFragment.onDetach sets to null, so a tap is only handled while the fragment is attached.
 */
package app.download.ui;

import app.download.StringBuildHelper;
import app.enterprise.db.EnterpriseDbUtil;
import ota.enterprise.EnterprisePrefs;
import ota.util.Logger;
import click.SingleClickListener;

final class ButtonClickAction extends SingleClickListener {

    final DownloadFragment fragment;

    ButtonClickAction(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSingleClick() {
        // The state is read at tap time rather than cached, so the action matches the latest
        // stored value even if the screen has not refreshed yet.
        int status = EnterpriseDbUtil.getOtaState(DownloadFragment.getActivityContext(fragment));

        StringBuildHelper.logInfoIntValue("click status=", status, "DownloadFragment");

        switch (status) {
            case 0:
                DownloadFragment.getDownloadActivity(fragment).queryNetworkState();
                break;

            case 1:
            case 4:
            case 5:
                DownloadFragment.getDownloadActivity(fragment).prepareDownload();
                break;

            case 2:
                DownloadFragment.getDownloadActivity(fragment).cancelDownload();
                break;

            case 3:
                EnterprisePrefs sp = new EnterprisePrefs(DownloadFragment.getActivityContext(fragment));
                // The flag defaults to false when it was never stored, which takes the
                // stop-then-prepare branch.
                boolean needClearDataAndQuery = sp.getBoolean("clear_data_query_again", false);
                if (needClearDataAndQuery) {
                    Logger.d("DownloadFragment", "need clear data and query");
                    DownloadFragment.getDownloadActivity(fragment).restartClearDataQuery();
                } else {
                    // stopUpdate runs before prepareDownload, so preparation starts only after the
                    // current update has been told to stop.
                    DownloadFragment.getDownloadActivity(fragment).stopUpdate();
                    DownloadFragment.getDownloadActivity(fragment).prepareDownload();
                }
                break;

            case 6:
            case 7:
            case 10:
            case 14:
                DownloadFragment.getDownloadActivity(fragment).checkUpdateStatus();
                break;

            case 12:
                DownloadFragment.getDownloadActivity(fragment).resumeDownload();
                break;

            default:
                break;
        }
    }
}
