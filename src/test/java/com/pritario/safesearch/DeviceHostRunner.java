package com.pritario.safesearch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the app's host, doing one more part of what a device does when it starts the app:
 * the manifest's content providers (androidx.startup's, which starts WorkManager) are installed
 * before Application.onCreate. Each test is a new start, so the WorkManager and androidx.startup of
 * the start before are let go first, as a new process would not have them.
 */
public class DeviceHostRunner extends RobolectricTestRunner {
    public DeviceHostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        forget(loader, "androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", "sDefaultInstance");
        forget(loader, "androidx.startup.AppInitializer", "sInstance");
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static void forget(ClassLoader loader, String className, String... fields) throws Exception {
        Class<?> owner = Class.forName(className, false, loader);
        for (String name : fields) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
