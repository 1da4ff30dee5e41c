// Stand-in for the device's lock settings service ("lock_settings", the system service behind
// LockPatternUtils; no registry serves it). It holds one lock-screen credential, set with
// setCredential(), and answers the service calls the install check makes: the credential type and
// PIN length, settings read with their defaults, and checkCredential, which accepts exactly the
// stored credential. Wrong attempts are counted; after 5 wrong attempts in a row the answer
// carries a 30 s lockout timeout. A host registers asInterface() under the name "lock_settings"
// (for example ShadowServiceManager.addBinderService under Robolectric).
package locksettings;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockscreenCredential;
import com.android.internal.widget.VerifyCredentialResponse;

import android.os.Binder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public final class LockSettingsStandIn implements InvocationHandler {

    private int credentialType = LockPatternUtils.CREDENTIAL_TYPE_NONE;
    private byte[] credential;
    private int wrongAttempts;
    private final int maxAttempts = 5;
    private final int lockoutMillis = 30000;
    private final ILockSettings service;
    private final Binder binder = new Binder();

    public LockSettingsStandIn() {
        service = (ILockSettings) Proxy.newProxyInstance(ILockSettings.class.getClassLoader(),
                new Class<?>[]{ILockSettings.class}, this);
        binder.attachInterface(service, ILockSettings.Stub.DESCRIPTOR);
    }

    /** The lock-screen credential of the user: a PIN, password or pattern; null for none. */
    public synchronized void setCredential(LockscreenCredential lockscreenCredential) {
        if (lockscreenCredential == null) {
            credentialType = LockPatternUtils.CREDENTIAL_TYPE_NONE;
            credential = null;
        } else {
            credentialType = lockscreenCredential.getType();
            credential = lockscreenCredential.getCredential().clone();
        }
        wrongAttempts = 0;
    }

    public ILockSettings asInterface() {
        return service;
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "asBinder":
                return binder;
            case "getCredentialType":
                return credentialType;
            case "getPinLength":
                return credentialType == LockPatternUtils.CREDENTIAL_TYPE_PIN && credential != null
                        ? credential.length : -1;
            case "getBoolean":
            case "getLong":
            case "getString":
                // Always the caller's default here; the real lock settings service returns the
                // stored value when the key is set.
                return args[1];
            case "checkCredential":
                // The user id is ignored: one credential serves every user, unlike the real
                // service, which checks the named user's.
                return check((LockscreenCredential) args[0]);
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "LockSettingsStandIn";
            default:
                return defaultValue(method.getReturnType());
        }
    }

    private VerifyCredentialResponse check(LockscreenCredential attempt) {
        boolean matches = attempt != null && credential != null
                && attempt.getType() == credentialType
                && Arrays.equals(attempt.getCredential(), credential);
        if (matches) {
            wrongAttempts = 0;
            return VerifyCredentialResponse.OK;
        }
        wrongAttempts++;
        if (wrongAttempts >= maxAttempts) {
            wrongAttempts = 0;
            return VerifyCredentialResponse.fromTimeout(lockoutMillis);
        }
        return VerifyCredentialResponse.ERROR;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == char.class) {
            return (char) 0;
        }
        return null;
    }
}
