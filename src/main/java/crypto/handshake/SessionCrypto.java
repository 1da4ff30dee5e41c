/*
 * Builds AES session descriptions and encrypts strings under an RSA public key for a handshake.
 * buildSession copies the name and validity from the config and rejects any algorithm other than
 * AES. It then generates a new 256-bit AES key encoded as Base64 and sets the expiry to now plus
 * the validity in seconds. The session id is either that expiry time or the next value of a
 * counter shared by the whole process.
 */
package crypto.handshake;

import android.util.Base64;

import com.ixsalin.cryptography.entity.EncryptEnum;
import com.ixsalin.cryptography.entity.NegotiationEnum;
import com.ixsalin.cryptography.exception.InvalidAlgorithmException;

import session.SessionConfig;
import session.SessionInfo;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

public final class SessionCrypto {
    /**
     * Shared by every call and thread; getAndIncrement hands out 0, 1, 2 and so on, so
     * counter-based ids within one process are distinct.
     */
    public static AtomicLong requestCounter = new AtomicLong();

    public static SessionInfo buildSession(SessionConfig config) throws InvalidAlgorithmException, NoSuchAlgorithmException {
        SessionInfo info = new SessionInfo();
        info.setName(config.getName());
        String algorithm = config.getAlgorithm();
        if (!EncryptEnum.AES.name().equals(algorithm)) {
            throw new InvalidAlgorithmException(algorithm);
        }
        info.setAlgorithm(EncryptEnum.AES.name());

        info.setValidity(config.getValidity());
        String keyAlgorithm = config.getAlgorithm();
        if (!EncryptEnum.AES.name().equals(keyAlgorithm)) {
            throw new InvalidAlgorithmException(keyAlgorithm);
        }
        KeyGenerator generator = KeyGenerator.getInstance(EncryptEnum.AES.name());
        // The key size is fixed at 256 bits whatever the config says.
        generator.init(256);
        byte[] key = generator.generateKey().getEncoded();
        info.setKey(Base64.encodeToString(key, Base64.NO_WRAP));
        // Validity is in seconds and the expiry in milliseconds, so a validity of 3600 gives an
        // expiry of now + 3,600,000.
        long time = System.currentTimeMillis() + info.getValidity() * 1000;
        // With timestamp ids the id is the expiry time as a decimal string; otherwise it is the
        // counter value, such as "0".
        if (config.isTimestampId()) {
            info.setSessionId(String.valueOf(time));
        } else {
            info.setSessionId(String.valueOf(requestCounter.getAndIncrement()));
        }
        info.setExpireTime(time);
        return info;
    }

    public static String encryptWithPublicKey(String content, String way, String publicKey) throws InvalidAlgorithmException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String result;
        if (NegotiationEnum.RSA.name().equals(way)) {
            // 指定Cipher,填充算法
            Cipher cipher = Cipher.getInstance("RSA/None/OAEPPadding");
            // The public key must be Base64, without line wrapping, of an X.509
            // SubjectPublicKeyInfo encoding.
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP));
            KeyFactory keyFactory = KeyFactory.getInstance(NegotiationEnum.RSA.name());
            PublicKey rsaPublicKey = keyFactory.generatePublic(x509EncodedKeySpec);
            // 初始化Cipher
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            // getBytes uses the platform default charset, and content longer than the key's OAEP
            // limit makes doFinal fail.
            byte[] encrypted = cipher.doFinal(content.getBytes());
            result = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } else if (NegotiationEnum.EC.name().equals(way)) {
            throw new RuntimeException("还没实现ec");
        } else {
            // Any other way, including null, ends here because the enum-name equals checks return
            // false for it.
            throw new InvalidAlgorithmException(way);
        }
        return result;
    }

}
