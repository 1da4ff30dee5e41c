/*
 * Declares the Binder control interface through which a caller drives update work. It covers
 * querying, download control, install and A/B steps, local file checks, data removal, recruit and
 * account queries, feedback, and registering observers by integer id. Stub is the receiving side:
 * asInterface returns the local object or a proxy, and onTransact decodes each call by its code.
 * Observer binders sent with a register call are converted by the IStatusObserver or
 * IRecruitObserver Stub before the method receives them.
 */
package com.oplus.ota.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOTAUICtrl extends IInterface {
    /**
     * Token shared by attachInterface, queryLocalInterface, enforceInterface and the
     * interface-query reply; changing it breaks all of these together.
     */
    public static final String DESCRIPTOR = "com.oplus.ota.service.IOTAUICtrl";

    void cancelDownload() throws RemoteException;

    void checkLocalFile(String path, int type) throws RemoteException;

    void deleteOtaData() throws RemoteException;

    void descriptionErrFeedback(String type, String content) throws RemoteException;

    void pauseDownload() throws RemoteException;

    void rebootToSwitchSlot() throws RemoteException;

    boolean registerRecruitObserver(int id, IRecruitObserver observer) throws RemoteException;

    boolean registerUpdateObserver(int id, IStatusObserver observer) throws RemoteException;

    void startABUpdate() throws RemoteException;

    void startDownload(int mode, String extra) throws RemoteException;

    void startInstall(boolean flag) throws RemoteException;

    void startQueryAccountInfo(String account) throws RemoteException;

    void startQueryRecruitInfo() throws RemoteException;

    void startQueryUpdate() throws RemoteException;

    void tasteUpdateData() throws RemoteException;

    void unRegisterRecruitObserver(int id) throws RemoteException;

    void unRegisterUpdateObserver(int id) throws RemoteException;

    public static abstract class Stub extends Binder implements IOTAUICtrl {
        /**
         * One code per method, 1 to 17; the switch in onTransact uses the same numbers as
         * literals, so both must be kept in step with any sender.
         */
        static final int TRANSACTION_cancelDownload = 4;
        static final int TRANSACTION_checkLocalFile = 10;
        static final int TRANSACTION_deleteOtaData = 12;
        static final int TRANSACTION_descriptionErrFeedback = 17;
        static final int TRANSACTION_pauseDownload = 3;
        static final int TRANSACTION_rebootToSwitchSlot = 9;
        static final int TRANSACTION_registerRecruitObserver = 15;
        static final int TRANSACTION_registerUpdateObserver = 7;
        static final int TRANSACTION_startABUpdate = 8;
        static final int TRANSACTION_startDownload = 2;
        static final int TRANSACTION_startInstall = 5;
        static final int TRANSACTION_startQueryAccountInfo = 14;
        static final int TRANSACTION_startQueryRecruitInfo = 13;
        static final int TRANSACTION_startQueryUpdate = 1;
        static final int TRANSACTION_tasteUpdateData = 11;
        static final int TRANSACTION_unRegisterRecruitObserver = 16;
        static final int TRANSACTION_unRegisterUpdateObserver = 6;

        public Stub() {
            attachInterface(this, IOTAUICtrl.DESCRIPTOR);
        }

        /**
         * A null binder yields null, and a binder that is a local Stub under this token is
         * returned as is. Otherwise a new OTAUICtrlProxy is created with the binder in its remote
         * field.
         */
        public static IOTAUICtrl asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IOTAUICtrl.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IOTAUICtrl)) {
                return (IOTAUICtrl) queryLocalInterface;
            }
            OTAUICtrlProxy oTAUICtrlProxy = new OTAUICtrlProxy();
            oTAUICtrlProxy.remote = iBinder;
            return oTAUICtrlProxy;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the user range must start with this interface's token; enforceInterface
            // throws when another descriptor was written.
            if (1 <= code && code <= 16777215) {
                data.enforceInterface(IOTAUICtrl.DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION: reply holds only the descriptor.
            if (code == 1598968902) {
                reply.writeString(IOTAUICtrl.DESCRIPTOR);
                return true;
            }
            // Handled cases break out to the common return true; only unknown codes reach default
            // and return whatever Binder.onTransact decides.
            switch (code) {
                case 1:
                    startQueryUpdate();
                    reply.writeNoException();
                    break;
                case 2:
                    startDownload(data.readInt(), data.readString());
                    break;
                case 3:
                    pauseDownload();
                    reply.writeNoException();
                    break;
                case 4:
                    cancelDownload();
                    reply.writeNoException();
                    break;
                case 5:
                    // The flag travels as an int, and any nonzero value is true.
                    startInstall(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 6:
                    unRegisterUpdateObserver(data.readInt());
                    reply.writeNoException();
                    break;
                case 7:
                    // The id is read before the observer binder. The boolean result goes back as 1
                    // or 0 after the no-exception header, which the caller reads first.
                    boolean registerUpdateObserver = registerUpdateObserver(data.readInt(), IStatusObserver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(registerUpdateObserver ? 1 : 0);
                    break;
                case 8:
                    startABUpdate();
                    reply.writeNoException();
                    break;
                case 9:
                    rebootToSwitchSlot();
                    reply.writeNoException();
                    break;
                case 10:
                    // The path string is read before the type int, the same order the signature
                    // lists them.
                    checkLocalFile(data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
                case 11:
                    tasteUpdateData();
                    reply.writeNoException();
                    break;
                case 12:
                    deleteOtaData();
                    reply.writeNoException();
                    break;
                case 13:
                    startQueryRecruitInfo();
                    reply.writeNoException();
                    break;
                case 14:
                    startQueryAccountInfo(data.readString());
                    reply.writeNoException();
                    break;
                case 15:
                    // Same layout as case 7, but the binder is converted through
                    // IRecruitObserver.Stub.
                    boolean registerRecruitObserver = registerRecruitObserver(data.readInt(), IRecruitObserver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(registerRecruitObserver ? 1 : 0);
                    break;
                case 16:
                    unRegisterRecruitObserver(data.readInt());
                    reply.writeNoException();
                    break;
                case 17:
                    // Two strings, type then content, in this order.
                    descriptionErrFeedback(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }
    }
}
