/*
 * Encrypts a string with AES in CTR mode under a fixed hex-encoded key and returns the ciphertext
 * passed through ByteEncoder.encode. hexToBytes decodes the key. md5Hex and hexToBytes turn the
 * key's 16-byte digest into the IV. With no padding, the ciphertext is exactly as long as the
 * UTF-8 plaintext.
 */
package app.codec2;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ota.util.Logger;

public final class ParamDecoder {
    private static final String KEY = "YOUR_AES_KEY_HEX";

    /**
     * Returns the lowercase hex MD5 digest, two characters per byte, or null when digesting fails;
     * the failure is only logged.
     */
    @SuppressLint("Security")
    public static String md5Hex(byte[] pSrc) {
        String hex = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(pSrc);
            byte[] digestByte = digest.digest();

            StringBuilder builder2 = new StringBuilder();
            for (byte b : digestByte) {
                int indexDigest = b & 0xFF;
                // A byte below 16 would print as a single digit, so a leading 0 keeps every byte
                // at two characters, e.g. 0x0a becomes "0a".
                if ((indexDigest >> 4 == 0)) {
                    builder2.append("0").append(Integer.toHexString(indexDigest));
                } else {
                    builder2.append(Integer.toHexString(indexDigest));
                }
            }
            hex = builder2.toString();
        } catch (Exception e) {
            Logger.errorWithTag("UserInfoAESUtil", "md5 digest error when calc mBuf md5");
        }
        return hex;
    }

    public static String encryptAes(String plaintext) throws UnsupportedEncodingException {
        byte[] raw = hexToBytes(KEY);
        byte[] cleartext = plaintext.getBytes("utf8");
        byte[] encrypted;
        try {
            // the IV is the MD5 digest of the key
            byte[] iv = hexToBytes(md5Hex(raw));
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
            encrypted = cipher.doFinal(cleartext);
        } catch (Exception e) {
            // Any setup or cipher failure, including a null digest from md5Hex, is rethrown
            // unchecked. Only the charset lookup above throws UnsupportedEncodingException.
            throw new RuntimeException(e);
        }
        return ByteEncoder.encode(encrypted);
    }

    /**
     * Each character pair is parsed in base 16, and an odd trailing character is ignored.
     * byteValue folds 0x80 to 0xff into negative bytes, so "ff" becomes -1, and a non-hex pair
     * throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < result.length; ++i) {
            String hex = hexString.substring(i * 2, i * 2 + 2);
            result[i] = Integer.valueOf(hex, 16).byteValue();
        }
        return result;
    }
}
