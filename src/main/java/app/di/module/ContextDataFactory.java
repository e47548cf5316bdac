package app.di.module;

import android.content.Context;

import app.datafile.ZipSignatureVerifier;

import g.l2.v.f0;

import java.util.Objects;

/**
 * Each get() builds a new ZipSignatureVerifier; module, held in context1, is only null-checked.
 */
public final class ContextDataFactory implements e.l.e_2 {
    public final ContextModule module;
    public final f.a.c_2<Context> contextProvider;

    public ContextDataFactory(ContextModule module, f.a.c_2<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        ContextModule context1 = this.module;
        Context context = contextProvider.get();
        Objects.requireNonNull(context1);
        f0.e(context, "context");
        return new ZipSignatureVerifier(context);
    }
}
