package app.di.module;

import java.util.Objects;

import com.android.volley.toolbox.HurlStack;
import dagger.internal.Factory;

/**
 * Returns a new HurlStack on each call; module is only null-checked.
 */
public final class HurlStackFactory implements Factory<HurlStack> {
    public final EmptyModule module;

    public HurlStackFactory(EmptyModule module) {
        this.module = module;
    }

    @Override
    public HurlStack get() {
        Objects.requireNonNull(module);
        return new HurlStack();
    }
}
