package app.di.module;

import android.content.Context;

import app.datafile.ProductLicense;

import g.l2.v.f0;

import java.util.Objects;

/**
 * Each get() returns a fresh ProductLicense for the supplied context.
 */
public final class ContextObjectFactory implements e.l.e_2 {
    public final AppContextHolder module;
    public final f.a.c_2<Context> contextProvider;

    public ContextObjectFactory(AppContextHolder module, f.a.c_2<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        AppContextHolder module = this.module;
        Context context = contextProvider.get();
        // module is never read, only null-checked, so a missing AppContextHolder surfaces here.
        Objects.requireNonNull(module);
        f0.e(context, "context");
        return new ProductLicense(context);
    }
}
