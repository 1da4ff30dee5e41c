package keystore;

import scene.SceneKey;

/**
 * Holds the one current session key; callers synchronize around it.
 */
public final class KeyCache {
    private SceneKey key;

    public SceneKey get() {
        return key;
    }

    public void put(SceneKey key) {
        // A put replaces the previous key; null clears it.
        this.key = key;
    }
}
