package app.di.module;

import g.l2.v.f0;

import java.util.Objects;

/**
 * Each get() builds a new queue around the supplied network; anyone needing one shared queue must
 * keep the result.
 */
public final class RequestQueueFactory implements e.l.e_2 {
    public final EmptyModule module;
    public final f.a.c_2<d.b.b.r.e_2> networkProvider;

    public RequestQueueFactory(EmptyModule module, f.a.c_2<d.b.b.r.e_2> networkProvider) {
        this.module = module;
        this.networkProvider = networkProvider;
    }

    @Override
    public Object get() {
        EmptyModule module = this.module;
        d.b.b.r.e_2 network = networkProvider.get();
        Objects.requireNonNull(module);
        f0.e(network, "network");
        return new d.b.b.m(new d.b.b.r.w(), network, 1);
    }
}
