/*
 * Each IObserver call is marshalled into a parcel that starts with the interface token, followed
 * by zero, one or two arguments, and is sent to the remote binder under its own transaction code.
 * begin() builds the parcel, callInt and callFloat add a single value, and call() sends it, waits
 * for the reply and recycles both parcels.
 */
package com.oplus.ota.enterprise;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IObserver for an observer living in another process: each call is written to a
 * parcel under the transaction code that IObserver.Stub.onTransact dispatches on.
 */
final class ObserverProxy implements IObserver {
    /**
     * The binder of the remote observer; every call goes through it, so it has to be set before
     * the first callback.
     */
    IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * call() owns data: it is recycled here even when transact throws, so callers must not use it
     * afterwards.
     */
    private void call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes this a blocking two-way call; readException then rethrows here any
            // exception the remote side reported in its reply.
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private Parcel begin() {
        Parcel data = Parcel.obtain();
        // The token lets the receiving side check the descriptor before it reads the arguments.
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    private void callInt(int code, int value) throws RemoteException {
        Parcel data = begin();
        data.writeInt(value);
        call(code, data);
    }

    private void callFloat(int code, float value) throws RemoteException {
        Parcel data = begin();
        data.writeFloat(value);
        call(code, data);
    }

    @Override
    public void onStateChanged(int result) throws RemoteException {
        callInt(Stub.TRANSACTION_hasUpdate, result);
    }

    @Override
    public void onProgress(int reason) throws RemoteException {
        callInt(Stub.TRANSACTION_downloadPause, reason);
    }

    @Override
    public void onDownloadError(int reason) throws RemoteException {
        callInt(Stub.TRANSACTION_downloadFailed, reason);
    }

    @Override
    public void onCancel() throws RemoteException {
        call(Stub.TRANSACTION_downloadError, begin());
    }

    @Override
    public void onComplete() throws RemoteException {
        call(Stub.TRANSACTION_update, begin());
    }

    @Override
    public void onPause2(boolean result) throws RemoteException {
        // A boolean travels as an int, 1 for true and 0 for false.
        callInt(Stub.TRANSACTION_downloadFinished, result ? 1 : 0);
    }

    @Override
    public void onProgressDetail(int result, int code) throws RemoteException {
        // The two ints are written in parameter order, result before code, and the receiver has to
        // read them in that order.
        Parcel data = begin();
        data.writeInt(result);
        data.writeInt(code);
        call(Stub.TRANSACTION_showVerifyResult, data);
    }

    @Override
    public void onStart() throws RemoteException {
        call(Stub.TRANSACTION_abUpdateWaiting, begin());
    }

    @Override
    public void onResume2() throws RemoteException {
        call(Stub.TRANSACTION_updateLoading, begin());
    }

    @Override
    public void onSpeedUpdate(float progress) throws RemoteException {
        callFloat(Stub.TRANSACTION_abUpdateProgress, progress);
    }

    @Override
    public void onTimeRemaining(float progress) throws RemoteException {
        callFloat(Stub.TRANSACTION_abUpdateVerifying, progress);
    }

    @Override
    public void onFractionUpdate(float progress) throws RemoteException {
        callFloat(Stub.TRANSACTION_abUpdateFinalizing, progress);
    }

    @Override
    public void onFinish() throws RemoteException {
        call(Stub.TRANSACTION_abUpdateSuccess, begin());
    }

    @Override
    public void onRetry(int errorCode) throws RemoteException {
        callInt(Stub.TRANSACTION_abUpdateError, errorCode);
    }

    @Override
    public void onDestroy2() throws RemoteException {
        call(Stub.TRANSACTION_abUpdateLowMemory, begin());
    }
}
