package com.pritario.safesearch;

import android.app.AppComponentFactory;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric as the app's host, doing two more parts of what a device does when it starts the app:
 * the manifest's content providers (androidx.startup's, which starts WorkManager) are installed
 * before Application.onCreate, and the application's process is named after its package (see
 * DeviceProcessName). Each test is a new start, so the WorkManager and androidx.startup of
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

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return new Class<?>[] {DeviceProcessName.class};
    }

    /**
     * A device reports ApplicationInfo.processName as the package name for an app without
     * android:process; Robolectric leaves it out. It is set as the application is made, before the
     * content providers (WorkManager's default-process check) and Application.onCreate run.
     */
    @Implements(AppComponentFactory.class)
    public static class DeviceProcessName {
        @Implementation
        protected Application instantiateApplication(ClassLoader loader, String className) throws Exception {
            ApplicationInfo info = ReflectionHelpers.callStaticMethod(ShadowActivityThread.class, "getApplicationInfo");
            if (info.processName == null) info.processName = info.packageName;
            return (Application) loader.loadClass(className).getDeclaredConstructor().newInstance();
        }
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
