/*
 * Binder interface through which a remote side pushes download info; each call may fail with
 * RemoteException.
 */
package app.remote;

import android.os.IInterface;
import android.os.RemoteException;

import com.oplus.ota.enterprise.download.EnterpriseDownloadInfo;

public interface IDownloadInfoCallback extends IInterface {
    void notifyDownloadInfo(EnterpriseDownloadInfo info) throws RemoteException;
}
