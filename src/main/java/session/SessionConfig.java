package session;

/**
 * What a new session is made from: its name, key algorithm, validity in seconds, and whether the
 * session id is the expiry time rather than a counter.
 */
public final class SessionConfig {
    private final String name;
    private final String algorithm;
    /**
     * This is in seconds. With a millisecond expiry, a validity of 600 means now + 600,000.
     */
    private final long validity;
    private final boolean timestampId;

    public SessionConfig(String name, String algorithm, long validity, boolean timestampId) {
        this.name = name;
        this.algorithm = algorithm;
        this.validity = validity;
        this.timestampId = timestampId;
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

    public boolean isTimestampId() {
        return timestampId;
    }
}
