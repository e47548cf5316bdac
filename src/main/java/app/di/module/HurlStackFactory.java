package app.di.module;

import java.util.Objects;

/**
 * Returns a new d.b.b.r.m on each call; module is only null-checked.
 */
public final class HurlStackFactory implements e.l.e_2 {
    public final EmptyModule module;

    public HurlStackFactory(EmptyModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        Objects.requireNonNull(module);
        return new d.b.b.r.m();
    }
}
