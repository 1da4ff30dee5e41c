// Stand-in for the cloud-config SDK's test-environment helper (com.heytap.env.TestEnv), which no
// registry serves. Debuggable builds take the cloud-config host from it.
package com.heytap.env;

public final class TestEnv {
    private TestEnv() {
    }

    /**
     * The test host, from the system property "cloudconfig.test.url"; "" when it is not set.
     */
    public static String cloudConfigUrl() {
        return System.getProperty("cloudconfig.test.url", "");
    }
}
