/*
 * Supplies a new ZipSignatureVerifier for each get(), built from the context that the injected
 * provider returns.
 */
package app.di.module;

import android.content.Context;

import app.datafile.ZipSignatureVerifier;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextDataFactory implements Factory<ZipSignatureVerifier> {
    public final ContextModule module;
    public final Provider<Context> contextProvider;

    public ContextDataFactory(ContextModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ZipSignatureVerifier get() {
        // The context is fetched before the module null check, so the provider runs even when
        // module is null and get() then fails.
        Context context = contextProvider.get();
        Objects.requireNonNull(module);
        Intrinsics.checkNotNullParameter(context, "context");
        return new ZipSignatureVerifier(context);
    }
}
