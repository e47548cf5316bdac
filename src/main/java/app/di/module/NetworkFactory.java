package app.di.module;

import g.l2.v.f0;

import java.util.Objects;

/**
 * Wraps the hurlStack from hurlStackProvider; wired to HurlStackFactory, every network gets its
 * own new stack.
 */
public final class NetworkFactory implements e.l.e_2 {
    public final EmptyModule module;
    public final f.a.c_2<d.b.b.r.m> hurlStackProvider;

    public NetworkFactory(EmptyModule module, f.a.c_2<d.b.b.r.m> hurlStackProvider) {
        this.module = module;
        this.hurlStackProvider = hurlStackProvider;
    }

    @Override
    public Object get() {
        EmptyModule module = this.module;
        d.b.b.r.m hurlStack = hurlStackProvider.get();
        Objects.requireNonNull(module);
        f0.e(hurlStack, "hurlStack");
        return new d.b.b.r.e_2(hurlStack);
    }
}
