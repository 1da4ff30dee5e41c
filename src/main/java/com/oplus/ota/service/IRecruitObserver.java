/*
 * Declares a two-method callback interface that delivers a string, in one method with an extra int
 * code, to a listener, along with the receiving Stub. A listener subclasses Stub, and IOTAUICtrl's
 * onTransact converts a sent binder into this type through asInterface when
 * registerRecruitObserver is called. onTransact checks the token and routes code 1 and code 2 to
 * their methods.
 */
package com.oplus.ota.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRecruitObserver extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.ota.service.IRecruitObserver";

    void updateAccountInfo(String info, int code) throws RemoteException;

    void updateRecruitInfo(String info) throws RemoteException;

    public static abstract class Stub extends Binder implements IRecruitObserver {
        /**
         * Codes matched as literals in onTransact; keep both in step.
         */
        static final int TRANSACTION_updateAccountInfo = 2;
        static final int TRANSACTION_updateRecruitInfo = 1;

        public Stub() {
            attachInterface(this, IRecruitObserver.DESCRIPTOR);
        }

        /**
         * Returns null, the local Stub itself, or a new RecruitObserverProxy holding the binder in
         * remote, in that order of checks.
         */
        public static IRecruitObserver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IRecruitObserver.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IRecruitObserver)) {
                return (IRecruitObserver) queryLocalInterface;
            }
            RecruitObserverProxy recruitObserverProxy = new RecruitObserverProxy();
            recruitObserverProxy.remote = iBinder;
            return recruitObserverProxy;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (1 <= code && code <= 16777215) {
                data.enforceInterface(IRecruitObserver.DESCRIPTOR);
            }
            if (code == 1598968902) {
                reply.writeString(IRecruitObserver.DESCRIPTOR);
                return true;
            } else if (code != 1) {
                if (code == 2) {
                    updateAccountInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            } else {
                updateRecruitInfo(data.readString());
                reply.writeNoException();
                return true;
            }
        }
    }
}
