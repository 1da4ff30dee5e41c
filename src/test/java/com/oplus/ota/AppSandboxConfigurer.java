package com.oplus.ota;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * The host's sandbox setting for every test and the start: Robolectric keeps classes under
 * "kotlin." out of its sandbox, but the app ships its own kotlin.reflect.p_2, which must see the
 * sandbox's android classes. Named in META-INF/services, so the runner takes it in place of
 * AndroidConfigurer.
 */
public class AppSandboxConfigurer extends AndroidConfigurer {
    public AppSandboxConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        // Dropping "kotlin." from the excluded packages lets the app's own kotlin classes load
        // inside the sandbox and resolve its android classes; everything else keeps
        // AndroidConfigurer's setting.
        builder.packagesToNotAcquire.remove("kotlin.");
    }
}
