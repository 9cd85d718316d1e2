package com.ZallaVio.UnityPlugin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The plug-in's Robolectric runner: Apache HttpClient's org.apache.http classes come from its own
 * jars, not from the few legacy ones in android-all.
 */
public class PluginTestRunner extends RobolectricTestRunner {
    public PluginTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Not acquired, org.apache.http classes load outside Robolectric's sandbox loader, from
        // the HttpClient jars on the test classpath.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
