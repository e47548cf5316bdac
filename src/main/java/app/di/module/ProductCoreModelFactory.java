package app.di.module;

import android.content.Context;

import com.lanretro.nlt.internal.productinstance.ProductCoreModel;

import g.l2.v.f0;

import java.util.Objects;

/**
 * Each get() builds a new ProductCoreModel; nothing is cached here.
 */
public final class ProductCoreModelFactory implements e.l.e_2 {
    public final ContextModule module;
    public final f.a.c_2<Context> contextProvider;

    public ProductCoreModelFactory(ContextModule module, f.a.c_2<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        ContextModule module = this.module;
        Context context = contextProvider.get();
        // module is never read, only null-checked, so a missing ContextModule fails here on first
        // use.
        Objects.requireNonNull(module);
        f0.e(context, "context");
        return new ProductCoreModel(context);
    }
}
