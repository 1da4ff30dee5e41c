/*
 * Handler that holds its target through a WeakReference, so queued messages do not keep the target
 * reachable. Each message first checks the target: if it has been collected, the message is only
 * logged; otherwise onReferentAvailable receives the target before the base handleMessage runs.
 */
package ota.dialog2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    private WeakReference<T> referent;

    public WeakHandler(T target) {
        this.referent = new WeakReference<>(target);
    }

    @Override
    public final void handleMessage(Message message) {
        T target = this.referent.get();
        if (target == null) {
            Log.w("StaticHandler", "ref.get is null.");
        } else {
            onReferentAvailable(target);
            super.handleMessage(message);
        }
    }

    protected void onReferentAvailable(Object target) {
        throw null;
    }
}
