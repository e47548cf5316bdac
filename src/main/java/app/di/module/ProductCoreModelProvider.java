package app.di.module;

import android.content.Context;

import com.lanretro.nlt.internal.productinstance.ProductCoreModel;

import g.l2.v.f0;

import java.util.Objects;

/**
 * Same construction as ProductCoreModelFactory but tied to AppContextHolder; each get() returns a
 * new ProductCoreModel.
 */
public final class ProductCoreModelProvider implements e.l.e_2 {
    public final AppContextHolder module;
    public final f.a.c_2<Context> contextProvider;

    public ProductCoreModelProvider(AppContextHolder module, f.a.c_2<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        AppContextHolder module = this.module;
        Context context = contextProvider.get();
        // module is only null-checked, never read.
        Objects.requireNonNull(module);
        f0.e(context, "context");
        return new ProductCoreModel(context);
    }
}
