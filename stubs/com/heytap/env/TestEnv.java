// Stand-in for the cloud-config SDK's test-environment helper (com.heytap.env.TestEnv), which no
// registry serves. Debuggable builds take the cloud-config host and the hardcoded config files from it.
package com.heytap.env;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class TestEnv {
    private TestEnv() {
    }

    /**
     * The test host, from the system property "cloudconfig.test.url"; "" when it is not set.
     */
    public static String cloudConfigUrl() {
        return System.getProperty("cloudconfig.test.url", "");
    }

    /**
     * The named config file from the class path; throws when there is none, as callers expect.
     */
    public static InputStream cloudConfigResource(String fileName) throws FileNotFoundException {
        InputStream in = TestEnv.class.getClassLoader().getResourceAsStream(fileName);
        if (in == null) {
            throw new FileNotFoundException(fileName);
        }
        return in;
    }
}
