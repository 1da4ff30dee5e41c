package scene;

import javax.crypto.SecretKey;

/**
 * A session key made for a scene: the secret key and the time (ms) after which it must not be
 * used any more.
 */
public final class SceneKey {
    private final Scene scene;
    private final SecretKey secretKey;
    private final long expireTime;

    public SceneKey(Scene scene, SecretKey secretKey, long expireTime) {
        this.scene = scene;
        this.secretKey = secretKey;
        this.expireTime = expireTime;
    }

    public Scene getScene() {
        return scene;
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }

    public boolean isExpired() {
        // The comparison is >=, so the key is expired from the expiry millisecond itself on.
        // Moving the device clock moves the expiry.
        return System.currentTimeMillis() >= expireTime;
    }
}
