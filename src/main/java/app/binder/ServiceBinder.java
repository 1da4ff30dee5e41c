package app.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ota.util.Logger;

/**
 * Binds a service and waits for its binder, so that a worker thread can call the service right
 * away. The caller's connection still receives every connection callback. Must not be called on
 * the main thread, which delivers the callbacks.
 */
public final class ServiceBinder {
    private static final String TAG = "ServiceBinder";
    private static final long BIND_TIMEOUT_MS = 5000L;
    /**
     * Keyed by the caller's connection, valued by the wrapper that was actually bound. Guarded by
     * its own lock because wrapper callbacks arrive on the main thread while bind and unbind run
     * elsewhere.
     */
    private static final Map<ServiceConnection, ServiceConnection> CONNECTIONS = new HashMap<>();

    private ServiceBinder() {
    }

    /** The service's binder, or null when it can't be bound or doesn't answer within 5 s. */
    public static IBinder bind(Context context, Intent intent, final ServiceConnection connection) {
        // Waiting here would block the very thread that has to deliver onServiceConnected, so the
        // latch could only time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.e(TAG, "bind called on the main thread");
            return null;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        // An array, so the anonymous wrapper can hand the binder back to the waiting thread.
        final IBinder[] result = new IBinder[1];
        ServiceConnection wrapper = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                result[0] = service;
                // Counted down before forwarding, so the waiting thread is released however long
                // the caller's callback takes.
                latch.countDown();
                connection.onServiceConnected(name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A wrapper that was replaced or unbound stays silent, so the caller never hears
                // about an old binding.
                if (isBound(connection, this)) {
                    connection.onServiceDisconnected(name);
                }
            }

            @Override
            public void onBindingDied(ComponentName name) {
                latch.countDown();
                if (isBound(connection, this)) {
                    connection.onBindingDied(name);
                }
            }

            @Override
            public void onNullBinding(ComponentName name) {
                // Ends the wait with a null binder.
                latch.countDown();
                connection.onNullBinding(name);
            }
        };
        // Drops any earlier binding of this connection first, so each connection is bound at most
        // once.
        unbind(context, connection);
        boolean bound;
        try {
            bound = context.bindService(intent, wrapper, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Logger.e(TAG, "bindService failed: " + e.getMessage());
            return null;
        }
        if (!bound) {
            Logger.e(TAG, "bindService returned false for " + intent);
            // bindService can return false yet still hold the connection, so it is released here
            // as well.
            context.unbindService(wrapper);
            return null;
        }
        // Registered only after a successful bind; until then, disconnect and death callbacks are
        // not forwarded.
        synchronized (CONNECTIONS) {
            CONNECTIONS.put(connection, wrapper);
        }
        try {
            if (!latch.await(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Logger.e(TAG, "timed out waiting for " + intent);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the binding stays in place and whatever binder arrived
            // so far is returned.
            Thread.currentThread().interrupt();
        }
        // Null after a timeout, death or null binding. The connection stays registered, so a later
        // onServiceConnected still reaches the caller.
        return result[0];
    }

    /** After unbind the caller's connection hears nothing more, as unbindService promises. */
    private static boolean isBound(ServiceConnection connection, ServiceConnection wrapper) {
        synchronized (CONNECTIONS) {
            return CONNECTIONS.get(connection) == wrapper;
        }
    }

    /** Unbinds what bind bound for this connection; does nothing when it isn't bound. */
    public static void unbind(Context context, ServiceConnection connection) {
        ServiceConnection wrapper;
        synchronized (CONNECTIONS) {
            wrapper = CONNECTIONS.remove(connection);
        }
        if (wrapper != null) {
            try {
                context.unbindService(wrapper);
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "unbindService: " + e.getMessage());
            }
        }
    }
}
