/*
 * Signs request data with an EC key kept in AndroidKeyStore and supplies that key's attestation
 * certificate chain. It also offers helpers for a device id, an MD5 hex string and a server
 * timestamp. The singleton's constructor generates the key pair under the alias intelligent-brain
 * and stores the chain as Base64 of PEM text. signData later loads the private key by that alias,
 * and checkAndRefreshChain generates a new key and chain when a stored certificate fails its
 * validity check.
 */
package com.oplus.ota.downloader.util;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;

import com.android.id.impl.IdProviderImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.reflect.p_2;
import ota.util.Logger;

import org.json.JSONObject;

public final class SignVerifyUtils {
    /**
     * Base64 of the joined PEM blocks, or empty if generation failed; checkAndRefreshChain
     * replaces it when a certificate is invalid.
     */
    private String attestationChain;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile SignVerifyUtils instance = null;
    private static final String ecKeyAlias = "intelligent-brain";

    /**
     * Orders arrays by length first, then by the first differing signed byte; {1} sorts before {0,
     * 0}, and {-1} before {1}.
     */
    private static class ByteArrayComparator implements Comparator<byte[]>, Serializable {
        private static final long serialVersionUID = 1;

        @Override
        public int compare(byte[] first, byte[] second) {
            int compare = Integer.compare(first.length, second.length);
            if (compare != 0) {
                return compare;
            }
            for (int i = 0; i < first.length; i++) {
                compare = Byte.compare(first[i], second[i]);
                if (compare != 0) {
                    return compare;
                }
            }
            return compare;
        }
    }

    /**
     * toJson turns the three values into an object with keys id, ts and uri, and signData signs
     * exactly that text, so renaming a key changes what is signed.
     */
    public static final class SignRequest {
        private final String deviceId;
        private final String timestamp;
        private final String uri;

        public SignRequest(String deviceId, String timestamp, String uri) {
            this.deviceId = deviceId;
            this.timestamp = timestamp;
            this.uri = uri;
        }

        public final String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", this.deviceId);
                json.put("ts", this.timestamp);
                json.put("uri", this.uri);
            } catch (Exception e) {
                // On failure the partly filled object is still returned.
                Logger.e("SignVerifyUtils", "toJson exception:" + e.getMessage());
            }
            return json.toString();
        }
    }

    private SignVerifyUtils() {
        this.attestationChain = null;
        // The first getInstance call therefore generates a key pair and does keystore work on the
        // calling thread.
        this.attestationChain = generateAttestation();
    }

    public static String signData(SignRequest signRequest) {
        try {
            String data = signRequest.toJson();
            p_2.debugLog("SignVerifyUtils", "ECDSASign sign data:" + data);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) opens the Android keystore, which takes no stream or password.
            keyStore.load(null);
            // A missing key gives null, initSign then throws, and the catch returns an empty
            // string.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(ecKeyAlias, null);
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privateKey);
            signature.update(data.getBytes());
            // The DER-encoded ECDSA signature is returned as Base64.
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            Logger.e("SignVerifyUtils", "ECDSASign exception:" + e.getMessage());
            return "";
        }
    }

    private static String generateAttestation() {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
            // Builds a P-256 key with SHA-2 digests, user authentication valid for 300 seconds,
            // the alias bytes as attestation challenge, and device properties in the attestation.
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(ecKeyAlias, 4).setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1")).setDigests("SHA-256", "SHA-384", "SHA-512").setUserAuthenticationValidityDurationSeconds(300).setAttestationChallenge(ecKeyAlias.getBytes(StandardCharsets.UTF_8)).setDevicePropertiesAttestationIncluded(true).build());
            // Generating under an alias that already exists replaces the old entry, so earlier
            // signatures no longer match the new chain.
            keyPairGenerator.generateKeyPair();
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The chain starts with the leaf certificate and continues toward the root.
            Certificate[] certificateChain = keyStore.getCertificateChain(ecKeyAlias);
            StringBuilder sb = new StringBuilder();
            for (Certificate certificate : certificateChain) {
                // Each certificate becomes one PEM block with its DER bytes Base64-encoded on a
                // single line, with no wrapping.
                sb.append("-----BEGIN CERTIFICATE-----\n").append(Base64.getEncoder().encodeToString(certificate.getEncoded()) + "\n").append("-----END CERTIFICATE-----\n");
            }
            // The PEM text is Base64-encoded once more, and checkAndRefreshChain removes this
            // layer before parsing.
            return Base64.getEncoder().encodeToString(sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.e("SignVerifyUtils", "generateGoogleAttestation exception:" + e.getMessage());
            return "";
        }
    }

    public static String getGuid(Context context) {
        if (context == null) {
            return "";
        }
        try {
            return new IdProviderImpl().getOpenid(context, "GUID");
        } catch (Exception e) {
            Logger.e("SignVerifyUtils", "getGuid exception:" + e.getMessage());
            return "";
        }
    }

    public static SignVerifyUtils getInstance() {
        // The first check skips the lock once the instance exists; the second stops two threads
        // that both saw null from each generating a key.
        if (instance == null) {
            synchronized (SignVerifyUtils.class) {
                if (instance == null) {
                    instance = new SignVerifyUtils();
                }
            }
        }
        return instance;
    }

    public static String getMd5(String text) {
        if (text == null) {
            return "";
        }
        try {
            // getBytes uses the default charset; each byte is masked to 0..255 and printed as two
            // lowercase hex digits, so -1 becomes ff and the result has 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            int length = digest.length;
            for (int i = 0; i < length; i++) {
                sb.append(String.format("%02x", new Object[]{Integer.valueOf(digest[i] & 255)}));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.e("SignVerifyUtils", "getMD5 exception:" + e.getMessage());
            return "";
        }
    }

    public static long getServerTimestamp(Context context) {
        // System time is the fallback for a null context, a non-200 status, an empty or
        // non-numeric body, or any connection failure.
        long currentTimeMillis = System.currentTimeMillis();
        if (context == null) {
            return currentTimeMillis;
        }
        String url = com.oplus.coreapp.appfeature.a_2.e(context.getContentResolver(),
                "com.oplus.ota.component_update_url").concat("/ts");
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            // A 5-second connect timeout and a 2-second read timeout limit how long the fallback
            // can take.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(2000);
            httpURLConnection.setRequestMethod("GET");
            if (200 != httpURLConnection.getResponseCode()) {
                return currentTimeMillis;
            }
            try (InputStream inputStream = httpURLConnection.getInputStream()) {
                byte[] readBuffer = new byte[1024];
                StringBuilder sb = new StringBuilder();
                while (true) {
                    int read = inputStream.read(readBuffer);
                    // read returns -1 at end of stream, and 0 is treated as the end too.
                    if (read <= 0) {
                        break;
                    }
                    sb.append(new String(readBuffer, 0, read));
                }
                String response = sb.toString();
                p_2.debugLog("SignVerifyUtils", "get data form server:" + response);
                if (!response.isEmpty()) {
                    // The body must be a plain decimal long; anything else throws, and the system
                    // time is kept.
                    currentTimeMillis = Long.parseLong(response);
                }
            } catch (Exception e) {
                Logger.e("SignVerifyUtils", "getInputStream exception:" + e.getMessage());
            }
        } catch (Exception e) {
            Logger.e("SignVerifyUtils", "getTimestampFromServer exception:" + e.getMessage());
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return currentTimeMillis;
    }

    /**
     * Parses the stored chain, checks each certificate's validity period against the current time,
     * and on the first invalid one regenerates the key and chain; otherwise it returns the stored
     * chain unchanged.
     */
    public final String checkAndRefreshChain() {
        String chain = this.attestationChain;
        String decodedChain = new String(Base64.getDecoder().decode(chain));
        Certificate[] certificates;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            ArrayList arrayList = new ArrayList();
            // [^-]* cannot cross a dash and the Base64 alphabet has none, so each match is exactly
            // one PEM block.
            Matcher matcher = Pattern.compile("-----BEGIN CERTIFICATE-----[^-]*-----END CERTIFICATE-----").matcher(decodedChain);
            while (matcher.find()) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(matcher.group().getBytes(StandardCharsets.UTF_8));
                arrayList.add((X509Certificate) certificateFactory.generateCertificate(byteArrayInputStream));
                byteArrayInputStream.close();
            }
            // An empty stored chain gives an empty array, so no check runs and the chain is
            // returned as it is.
            certificates = (Certificate[]) arrayList.toArray(new Certificate[arrayList.size()]);
        } catch (Exception e) {
            Logger.e("SignVerifyUtils", "getCertificates exception:" + e.getMessage());
            // With null certificates the validity check is skipped, and the stored chain is
            // returned unchanged.
            certificates = null;
        }
        if (certificates != null) {
            try
            {
                int length = certificates.length;
                for (int i = 0; i < length; i++)
                    ((X509Certificate) certificates[i]).checkValidity();  //证书无效时，会抛出异常
            }
            catch (Exception e) {
                Logger.e("SignVerifyUtils", "cert is inValid:" + e.getMessage());
                // This also replaces the key under the alias, so signData then signs with the new
                // key.
                this.attestationChain = generateAttestation();
                return this.attestationChain;
            }
        }
        p_2.debugLog("SignVerifyUtils", "cert is Valid");
        return this.attestationChain;
    }
}
