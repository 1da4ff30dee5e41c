package ota.crypto;

import com.ixsalin.cryptography.EncryptException;

import b0.CryptoPool;
import cipher.CryptoCipher;

/**
 * Decrypts parameters that the update server sends outside a request/answer pair (push data).
 * The server encrypts them with the device's current session key, the one it received in the
 * protectedKey header of the device's last request, so a pooled request cipher reads them.
 */
public final class ParamCipher {
    public static String decrypt(String param) throws EncryptException {
        // The cipher always goes back to the pool, even when decrypt throws. The EncryptException
        // still reaches the caller.
        CryptoCipher cipher = CryptoPool.acquire();
        try {
            return cipher.decrypt(param);
        } finally {
            CryptoPool.release(cipher);
        }
    }
}
