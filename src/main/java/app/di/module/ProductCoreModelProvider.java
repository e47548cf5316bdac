/*
 * Supplies a new ProductCoreModel per get() for the AppContextHolder graph that AppComponent
 * builds, mirroring ProductCoreModelFactory, which serves ContextModule.
 */
package app.di.module;

import android.content.Context;

import com.lanretro.nlt.internal.productinstance.ProductCoreModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProductCoreModelProvider implements Factory<ProductCoreModel> {
    public final AppContextHolder module;
    public final Provider<Context> contextProvider;

    public ProductCoreModelProvider(AppContextHolder module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ProductCoreModel get() {
        AppContextHolder module = this.module;
        // In AppComponent the context comes from the shared ApplicationContextProvider; module is
        // only null-checked and does not shape the model.
        Context context = contextProvider.get();
        Objects.requireNonNull(module);
        Intrinsics.checkNotNullParameter(context, "context");
        return new ProductCoreModel(context);
    }
}
