/*
 * For each test method, takes Robolectric's usual instrumentation configuration, reads its nine
 * private fields by reflection and passes them unchanged to a subclass. Only one rule differs in
 * that subclass: which classes the sandbox loads itself. createClassLoaderConfig is the hook where
 * the configuration is swapped, and field reads each value by its declared name.
 */
package com.solsatra.android.GloftEA91;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * Robolectric's runner, except that the app's own J2ME runtime classes ({@code javax.microedition.*}) are loaded
 * inside the sandbox like the rest of the app: Robolectric leaves every {@code javax.*} class to the system class
 * loader, where the runtime's activities cannot see the sandbox's {@code android.*} classes.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starting from the default configuration keeps every other Robolectric rule exactly as it
        // was computed.
        InstrumentationConfiguration config = super.createClassLoaderConfig(method);
        try {
            // The field names and the argument order must match the InstrumentationConfiguration
            // in use. A renamed field throws NoSuchFieldException, which is rethrown below.
            return new AppConfiguration(field(config, "classNameTranslations"), field(config, "interceptedMethods"),
                    field(config, "instrumentedPackages"), field(config, "instrumentedClasses"),
                    field(config, "classesToNotAcquire"), field(config, "packagesToNotAcquire"),
                    field(config, "classesToNotInstrument"), field(config, "packagesToNotInstrument"),
                    field(config, "classesToNotInstrumentRegex"));
        } catch (ReflectiveOperationException e) {
            // The overridden method cannot throw a checked exception, so the reflective failure is
            // wrapped in an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(InstrumentationConfiguration config, String name) throws ReflectiveOperationException {
        // The fields are looked up on InstrumentationConfiguration itself because they are
        // declared there. The unchecked cast to T, inferred from the constructor parameter, turns
        // a wrong type into a ClassCastException at the call site.
        Field field = InstrumentationConfiguration.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(config);
    }

    private static final class AppConfiguration extends InstrumentationConfiguration {
        AppConfiguration(Map<String, String> classNameTranslations, Collection<MethodRef> interceptedMethods,
                Collection<String> instrumentedPackages, Collection<String> instrumentedClasses,
                Collection<String> classesToNotAcquire, Collection<String> packagesToNotAcquire,
                Collection<String> classesToNotInstrument, Collection<String> packagesToNotInstrument,
                String classesToNotInstrumentRegex) {
            super(classNameTranslations, interceptedMethods, instrumentedPackages, instrumentedClasses,
                    classesToNotAcquire, packagesToNotAcquire, classesToNotInstrument, packagesToNotInstrument,
                    classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            // For example, javax.microedition.sound.control.Control is acquired by the sandbox,
            // while any javax.microedition.khronos class falls through to Robolectric's default
            // rule.
            return (name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos."))
                    || super.shouldAcquire(name);
        }
    }
}
