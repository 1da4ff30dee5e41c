/*
 * Lists, in order, the JSON field names read from each compatibility result entry.
 */
package compatibility;

import java.util.Arrays;
import java.util.List;

public final class CompatibilityKeys {
    public static final List<String> resultKeys = Arrays.asList(
        "compabilityReason",
        "packageName",
        "versionCode"
    );
}
