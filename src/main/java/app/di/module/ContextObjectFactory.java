/*
 * Supplies a new ProductLicense, typed as License, on each get(), built from the context that the
 * injected provider returns.
 */
package app.di.module;

import android.content.Context;

import app.datafile.ProductLicense;

import com.lanretro.nlt.License;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextObjectFactory implements Factory<License> {
    public final AppContextHolder module;
    public final Provider<Context> contextProvider;

    public ContextObjectFactory(AppContextHolder module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public License get() {
        AppContextHolder module = this.module;
        Context context = contextProvider.get();
        Objects.requireNonNull(module);
        // Fails fast on a null context; the module is only null-checked and plays no part in the
        // license that is built.
        Intrinsics.checkNotNullParameter(context, "context");
        return new ProductLicense(context);
    }
}
