package app.version;

/**
 * A SOTA version of four dot-separated parts, e.g. "V1.2.3.4". The first part keeps any prefix
 * ("V1"); each later part keeps its leading dot (".2"), so the four parts appended in order give
 * the version text back.
 */
public final class OtaVersion {
    private final String firstPart;
    private final String secondPart;
    private final String thirdPart;
    private final String fourthPart;

    private OtaVersion(String firstPart, String secondPart, String thirdPart, String fourthPart) {
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        this.thirdPart = thirdPart;
        this.fourthPart = fourthPart;
    }

    /** Null when the text is empty or does not have exactly four non-empty parts. */
    public static OtaVersion parse(String version) {
        if (version == null) {
            return null;
        }
        // Limit -1 keeps trailing empty parts, so "V1.2.3." gives four parts and is then rejected
        // because one is empty.
        String[] parts = version.trim().split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        for (String part : parts) {
            if (part.isEmpty()) {
                return null;
            }
        }
        return new OtaVersion(parts[0], "." + parts[1], "." + parts[2], "." + parts[3]);
    }

    public String getFirstPart() {
        return firstPart;
    }

    public String getSecondPart() {
        return secondPart;
    }

    public String getThirdPart() {
        return thirdPart;
    }

    public String getFourthPart() {
        return fourthPart;
    }

    @Override
    public String toString() {
        return firstPart + secondPart + thirdPart + fourthPart;
    }
}
