package keygen;

import com.ixsalin.cryptography.exception.InvalidAlgorithmException;

import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.KeyGenerator;

import scene.Scene;
import scene.SceneKey;

/**
 * Makes the session keys of a scene: a fresh random 256-bit AES key that lives for the scene's
 * validity.
 */
public final class SceneKeyFactory {
    public static final AtomicLong counter = new AtomicLong();

    public static SceneKey createKey(Scene scene) throws InvalidAlgorithmException, NoSuchAlgorithmException {
        // Only AES scenes are accepted. The name must match exactly, including case.
        if (!"AES".equals(scene.getAlgorithm())) {
            throw new InvalidAlgorithmException(scene.getAlgorithm());
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        // Validity is in seconds: 3600 gives an expiry one hour from now.
        long expireTime = System.currentTimeMillis() + scene.getValidity() * 1000L;
        return new SceneKey(scene, generator.generateKey(), expireTime);
    }
}
