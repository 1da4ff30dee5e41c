/*
 * Hands out pooled cipher objects and one shared, renewable scene key. The constructor indexes the
 * given scenes by name, and every later lookup asks only for SCENE_1. acquire reuses a pooled
 * cipher or builds one tied to this manager with timeout 60, resetting it either way. recycle
 * gives a cipher back only when it reports itself recyclable. getOrCreateKey holds a lock while it
 * rebuilds and caches the key when none is cached or the cached one has expired.
 */
package scene.cache;

import androidx.core.util.Pools;

import cipher.CryptoCipher;

import com.ixsalin.cryptography.exception.InvalidAlgorithmException;
import com.ixsalin.cryptography.exception.SceneNotFoundException;

import keygen.SceneKeyFactory;
import keystore.KeyCache;
import scene.Scene;
import scene.SceneKey;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class SceneCacheManager {

    private final int timeout;
    private final Pools.SynchronizedPool<CryptoCipher> pool;
    private final HashMap scenes;
    private final KeyCache keyCache;
    private final Object lock = new Object();

    public SceneCacheManager(ArrayList<Scene> scenes) {
        // Reading the counter makes sure the key factory class is initialized
        AtomicLong counter = SceneKeyFactory.counter;
        this.timeout = 60;
        this.pool = new Pools.SynchronizedPool<>(5);
        HashMap scenes0 = new HashMap();

        // Null entries are skipped; a repeated name keeps the last scene.
        for (Scene scene : scenes) {
            if (scene != null) {
                scenes0.put(scene.getName(), scene);
            }
        }

        this.scenes = scenes0;
        this.keyCache = new KeyCache();
    }

    public final CryptoCipher acquire() {
        CryptoCipher cryptoCipher = pool.acquire();

        if (cryptoCipher == null) {
            cryptoCipher = new CryptoCipher(this, timeout);
        }

        cryptoCipher.reset();
        return cryptoCipher;
    }

    public final boolean recycle(CryptoCipher cryptoCipher) {
        if (cryptoCipher.isRecyclable()) {
            // Returns false when the pool already holds five ciphers.
            return pool.release(cryptoCipher);
        }

        return false;
    }

    public final SceneKey getOrCreateKey() throws InvalidAlgorithmException, SceneNotFoundException, NoSuchAlgorithmException {
        // Holding the lock across check and create stops two callers from each building a key.
        synchronized (lock) {

            this.requireScene();

            SceneKey key = keyCache.get();

            if (key == null || key.isExpired()) {
                key = SceneKeyFactory.createKey(requireScene());
                keyCache.put(key);
            }


            return key;
        }
    }

    public final Scene requireScene() throws SceneNotFoundException {
        Scene scene = (Scene) scenes.get("SCENE_1");

        if (scene == null) {
            throw new SceneNotFoundException("SCENE_1");
        } else {
            return scene;
        }
    }
}
