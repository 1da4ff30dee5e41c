/*
 * Receives callbacks from the shelf service over Binder and routes them into SotaUpdateManager.
 * Transaction 1 carries an optional Response, and its methodName picks the handler: install
 * progress, filter results, or finishing an abandon. The first two also clear a pending handler
 * message before they run. A null response, an empty method name or an unknown name all go to
 * handleShelfError. Every branch of code 1 returns true, so the caller sees the transaction as
 * handled even when it is treated as an error.
 */
package app.sota;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.oplus.ota.shelf.Response;

import ota.util.Logger;
public interface ICallObserver extends IInterface {

    public abstract static class Stub extends Binder implements ICallObserver {

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Response response;
            // Only ordinary call codes, IBinder.FIRST_CALL_TRANSACTION through
            // LAST_CALL_TRANSACTION, must carry the descriptor token; system codes such as the
            // descriptor query skip the check, and a mismatched token makes enforceInterface throw
            // SecurityException.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.oplus.ota.shelf.ICallObserver");
            }
            // interface descriptor query
            if (code == 1598968902) {
                reply.writeString("com.oplus.ota.shelf.ICallObserver");
                return true;
            } else if (code == 1) {
                // A leading int says whether a Response follows, and 0 means the sender wrote
                // null; the Response is read only when the flag is set, so the parcel position
                // stays aligned.
                if (data.readInt() != 0) {
                    response = (Response) Response.CREATOR.createFromParcel(data);
                } else {
                    response = null;
                }
                // The stub works only as a SotaUpdateManager.ShelfCallObserver; any other subclass
                // makes this cast throw ClassCastException on the first result.
                SotaUpdateManager manager = ((SotaUpdateManager.ShelfCallObserver) this).manager;
                String methodName;
                Bundle bundle;
                if (response == null) {
                    Logger.d("SotaUpdateManager", "onCallResult,response == null");
                    SotaUpdateManager.handleShelfError(manager);
                    return true;
                } else {
                    methodName = response.methodName;
                    bundle = response.bundle;
                    Logger.d("SotaUpdateManager", "onCallResult methodName = " + methodName + ",bundle = " + bundle);
                    if (TextUtils.isEmpty(methodName)) {
                        Logger.d("SotaUpdateManager", "methodName is null");
                        SotaUpdateManager.handleShelfError(manager);
                        return true;
                    }
                    switch (methodName) {
                        case "installStageAppList":
                            Logger.d("SotaUpdateManager", "INSTALL_STAGE_APP_LIST");
                            // Pending 12008 messages are removed before the progress is handled,
                            // so they cannot fire after this result; resultCode is passed through
                            // unchanged.
                            SotaUpdateManager.getHandler(manager).removeMessages(12008);
                            SotaUpdateManager.handlePreInstallProgress(manager, bundle, response.resultCode);
                            return true;
                        case "filterAppList":
                            SotaUpdateManager.getHandler(manager).removeMessages(12012);
                            SotaUpdateManager.handleFilterResult(manager, bundle);
                            return true;
                        case "abandonStageApp":
                            // For this method the bundle and resultCode are not used.
                            SotaUpdateManager.finishAbandonWithStoredReason(manager);
                            return true;
                        default:
                            SotaUpdateManager.handleShelfError(manager);
                            return true;
                    }
                }
            } else {
                // Any other code goes to Binder's default handling, which serves the standard
                // system transactions and returns false for the rest.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
