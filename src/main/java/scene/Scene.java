package scene;

/**
 * One encryption scene of the request protocol: its name, the symmetric algorithm of its session
 * keys, how long a session key lives (seconds), and the server's RSA public key (Base64 X.509 DER)
 * that protects the session key on the way to the server.
 */
public final class Scene {
    private final String name;
    private final String algorithm;
    /**
     * This is in seconds, while a SceneKey's expiry is in milliseconds. A validity of 3600 gives
     * an expiry of now + 3,600,000 ms.
     */
    private final long validity;
    private final String publicKey;

    public Scene(String name, String algorithm, long validity, String publicKey) {
        this.name = name;
        this.algorithm = algorithm;
        this.validity = validity;
        this.publicKey = publicKey;
    }

    public String getName() {
        return name;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public long getValidity() {
        return validity;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
