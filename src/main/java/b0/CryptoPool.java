package b0;

import android.text.TextUtils;

import java.util.ArrayList;

import app.ota.core.ServerConfig;
import cipher.CryptoCipher;
import scene.Scene;
import scene.cache.SceneCacheManager;

/**
 * The process-wide pool of request ciphers. Its one scene, SCENE_1, protects session keys with the
 * update server's public key (ServerConfig.serverPublicKey, a setting like the server address);
 * when that setting changes, a new scene and pool replace the old ones.
 */
public final class CryptoPool {
    private static final String SCENE_NAME = "SCENE_1";
    // Seconds a session key is used before a new one is made.
    private static final long KEY_VALIDITY = 3600L;
    private static SceneCacheManager manager;
    private static String managerPublicKey;

    /**
     * Synchronized, so concurrent callers share one pool per public key.
     */
    private static synchronized SceneCacheManager manager() {
        String publicKey = ServerConfig.serverPublicKey;
        // Keys are compared as text; when the key changes, a new scene and pool replace the old
        // ones before anything is handed out.
        if (manager == null || !TextUtils.equals(publicKey, managerPublicKey)) {
            ArrayList<Scene> scenes = new ArrayList<>();
            scenes.add(new Scene(SCENE_NAME, "AES", KEY_VALIDITY, publicKey));
            manager = new SceneCacheManager(scenes);
            managerPublicKey = publicKey;
        }
        return manager;
    }

    public static CryptoCipher acquire() {
        return manager().acquire();
    }

    public static void release(CryptoCipher cipher) {
        // Null is ignored, so a caller can release without checking first.
        if (cipher != null) {
            manager().recycle(cipher);
        }
    }
}
