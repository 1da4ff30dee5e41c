package cipher;

import android.util.Base64;

import com.ixsalin.cryptography.EncryptException;
import com.ixsalin.cryptography.exception.CryptoExpiredException;
import com.ixsalin.cryptography.exception.SceneNotFoundException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import scene.Scene;
import scene.SceneKey;
import scene.cache.SceneCacheManager;

/**
 * Encrypts request bodies and decrypts answers with the session key of the scene. One borrower
 * holds a cipher from acquire to release; the first use takes the scene's current key and the
 * cipher keeps it until reset, so the key sent in the protectedKey header is the one the body was
 * encrypted with.
 * <p>
 * Wire form: encrypted text is Base64 (no wrap) of a 12-byte IV followed by the AES/GCM cipher
 * text with its 128-bit tag. The protected key is Base64 of the RSA/OAEP (SHA-1, MGF1) encryption,
 * under the scene's public key, of the Base64 session key.
 */
public final class CryptoCipher {
    /**
     * GCM takes a 12-byte IV. Decrypt reads the IV from the first 12 bytes, so changing this
     * breaks reading text already sent.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    /**
     * Every encrypt draws a fresh IV, so a key never encrypts twice under the same IV.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SceneCacheManager manager;
    // Seconds a cipher may stay in the pool after it was made; older ones are dropped.
    private final int timeout;
    private final long createTime;
    private SceneKey key;
    private boolean failed;

    public CryptoCipher(SceneCacheManager manager, int timeout) {
        this.manager = manager;
        this.timeout = timeout;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * The next use takes the manager's current key again. It also makes a failed cipher poolable
     * again.
     */
    public void reset() {
        key = null;
        failed = false;
    }

    public boolean isRecyclable() {
        // With a timeout of 30, the cipher stays recyclable for 30,000 ms after construction, and
        // never after any failure.
        return !failed && System.currentTimeMillis() - createTime < timeout * 1000L;
    }

    /**
     * The first call fixes the key for this borrower. An expired key throws instead of being
     * replaced, so body and header never use different keys.
     */
    private SceneKey currentKey() throws Exception {
        if (key == null) {
            key = manager.getOrCreateKey();
        }
        if (key.isExpired()) {
            throw new CryptoExpiredException(key.getScene().getName());
        }
        return key;
    }

    /**
     * The session key, protected with the public key of the named scene, for the protectedKey
     * header. A failure is thrown unchecked: the request cannot be built without it.
     */
    public String getKey(String sceneName) {
        try {
            Scene scene = manager.requireScene();
            // Only the manager's current scene is served, since the session key belongs to it.
            if (!scene.getName().equals(sceneName)) {
                throw new SceneNotFoundException(sceneName);
            }
            SceneKey sceneKey = currentKey();
            byte[] der = Base64.decode(scene.getPublicKey(), Base64.NO_WRAP);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey);
            // The RSA plaintext is the Base64 text of the key, not its raw bytes. A 16-byte AES
            // key becomes 24 characters.
            String plainKey = Base64.encodeToString(sceneKey.getSecretKey().getEncoded(), Base64.NO_WRAP);
            return Base64.encodeToString(rsa.doFinal(plainKey.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // A failed cipher is dropped from the pool by isRecyclable.
            failed = true;
            throw new IllegalStateException("protect key for " + sceneName + " failed", e);
        }
    }

    public String encrypt(String plain) throws EncryptException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, currentKey().getSecretKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] body = aes.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Output is IV then cipher text with tag. A 5-byte body gives 12 + 5 + 16 = 33 bytes,
            // which is 44 Base64 characters.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            failed = true;
            throw new EncryptException("encrypt failed", e);
        }
    }

    public String decrypt(String encrypted) throws EncryptException {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            // Exactly 12 bytes holds an IV and nothing else, so it is rejected.
            if (in.length <= IV_LENGTH) {
                throw new EncryptException("encrypted text too short");
            }
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, currentKey().getSecretKey(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            return new String(aes.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (EncryptException e) {
            throw e;
        } catch (Exception e) {
            failed = true;
            throw new EncryptException("decrypt failed", e);
        }
    }
}
