/*
 * Keeps one process-wide client for the enterprise download service. init starts and binds the
 * service, the anonymous ServiceConnection stores the binder interface once it connects, and the
 * public start, pause and cancel calls forward to that interface. Until the connection arrives,
 * pause and cancel do nothing, while startDownload parks its request in pendingInfo;
 * onServiceConnected sends that request and then clears it. The observer given to init is
 * registered with the service when it connects, or at once if init runs again after connecting, so
 * init has to run before the other calls can reach the service.
 */
package com.oplus.ota.enterprise.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.remote.IDownloadInfoCallback;

import ota.util.Logger;
public final class EnterpriseDownloadManager {
    public static final String TAG = "EnterpriseDownloadManager";
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile EnterpriseDownloadManager instance;
    private IEnterpriseDownload service;
    private IDownloadInfoCallback observer;
    private Context context;
    /**
     * Holds at most one request: a second startDownload before the connection arrives overwrites
     * the first.
     */
    private EnterpriseDownloadInfo pendingInfo;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // In the same process asInterface returns the service's own binder object; across
            // processes it returns a proxy.
            setService(IEnterpriseDownload.EnterpriseDownloadBinderStub.asInterface(iBinder));
            if (getObserver() != null) {
                try {
                    getService().registerObserver("OTAEnterprise", getObserver());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Replays the request parked by startDownload. It is cleared even when the remote call
            // throws, so a later reconnect does not send it again.
            if (getPendingInfo() != null) {
                Logger.d(TAG, "DownloadService ready, start download pending info.");
                try {
                    getService().startDownload(getPendingInfo());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                clearPendingInfo();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            if (getObserver() != null) {
                try {
                    getService().unregisterObserver("OTAEnterprise");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // From here on, start parks its request while pause and cancel are skipped, until a
            // later connection sets the service again.
            setService(null);
        }
    };

    private EnterpriseDownloadManager() {

    }

    private IEnterpriseDownload getService() {
        return this.service;
    }

    private IDownloadInfoCallback getObserver() {
        return this.observer;
    }

    private EnterpriseDownloadInfo getPendingInfo() {
        return this.pendingInfo;
    }

    private void setService(IEnterpriseDownload value) {
        this.service = value;
    }

    private void clearPendingInfo() {
        this.pendingInfo = null;
    }

    public static EnterpriseDownloadManager getInstance() {
        // Double-checked locking: the unsynchronized test skips the lock once the instance exists,
        // and the inner test stops two racing threads from both constructing it.
        if (instance == null) {
            synchronized (EnterpriseDownloadManager.class) {
                if (instance == null) {
                    instance = new EnterpriseDownloadManager();
                }
            }
        }
        return instance;
    }

    public final void cancelDownload() {
        Logger.d(TAG, "cancelDownload");
        if (this.getService() != null) {
            try {
                this.getService().cancel();
            } catch (RemoteException e) {
                Logger.e(TAG, "" + e);
            }
        }
    }

    /**
     * Calling this again replaces the observer locally and, if the service is already connected,
     * registers it with the service at once. startService plus bind keeps the service running
     * independently of this binding.
     */
    public final void init(Context context, IDownloadInfoCallback progressObserver) {
        this.context = context;
        this.observer = progressObserver;
        if (this.getService() == null) {
            // startService comes first because bindService with flags 0 does not create the
            // service, it only attaches to one that is already running.
            Intent service = new Intent(this.context, EnterpriseDownloadService.class);
            this.context.startService(service);
            this.context.bindService(service, this.connection, 0);
        } else if (progressObserver != null) {
            try {
                this.getService().registerObserver("OTAEnterprise", progressObserver);
            } catch (RemoteException e) {
                Logger.e(TAG, "" + e);
            }
        }
    }

    public final void pauseDownload() {
        if (this.getService() != null) {
            try {
                Logger.d(TAG, "manual download pause, manual pause!");
                this.getService().pauseDownload();
            } catch (RemoteException e) {
                Logger.e(TAG, "" + e);
            }
        }
    }

    /**
     * With no connection yet, the request is stored rather than dropped and is sent by
     * onServiceConnected.
     */
    public final void startDownload(EnterpriseDownloadInfo downloadInfo) {
        if (this.getService() != null) {
            try {
                Logger.d(TAG, "manual download start!");
                this.getService().startDownload(downloadInfo);
            } catch (RemoteException e) {
                Logger.e(TAG, "" + e);
            }
        } else {
            this.pendingInfo = downloadInfo;
            Logger.d(TAG, "Download Service is not connected! please waited!");
        }
    }
}
