/*
 * Supplies a new ProductCoreModel per get() from a ContextModule-based graph;
 * ProductCoreModelProvider builds the same object from an AppContextHolder instead.
 */
package app.di.module;

import android.content.Context;

import com.lanretro.nlt.internal.productinstance.ProductCoreModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProductCoreModelFactory implements Factory<ProductCoreModel> {
    public final ContextModule module;
    public final Provider<Context> contextProvider;

    public ProductCoreModelFactory(ContextModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ProductCoreModel get() {
        ContextModule module = this.module;
        // The context provider runs before module is null-checked, and a null context is rejected
        // before construction.
        Context context = contextProvider.get();
        Objects.requireNonNull(module);
        Intrinsics.checkNotNullParameter(context, "context");
        return new ProductCoreModel(context);
    }
}
