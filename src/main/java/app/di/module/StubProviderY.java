package app.di.module;

/**
 * Not used at runtime; get() always throws.
 */
public final class StubProviderY implements e.l.e_2 {

    @Override
    public Object get() {
        // throw null raises a NullPointerException, so every call fails.
        throw null;
    }
}
