package app.di.module;

import dagger.internal.Factory;

/**
 * Not used at runtime; get() always throws.
 */
public final class StubProviderX implements Factory<Object> {

    @Override
    public Object get() {
        // throw null raises a NullPointerException, so every call fails.
        throw null;
    }
}
