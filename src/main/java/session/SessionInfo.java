/*
 * Holds the values of one made session, filled through setters.
 */
package session;

/**
 * A made session: name, algorithm, validity in seconds, the Base64 key, its id and expiry time.
 */
public final class SessionInfo {
    private String name;
    private String algorithm;
    /**
     * Validity is the only field with a getter; the others can only be set through this class.
     */
    private long validity;
    private String key;
    private String sessionId;
    private long expireTime;

    public void setName(String name) {
        this.name = name;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public long getValidity() {
        return validity;
    }

    public void setValidity(long validity) {
        this.validity = validity;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
