/*
 * Supplies a new BasicNetwork on each get(), wrapped around the HurlStack that the injected
 * provider returns.
 */
package app.di.module;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class NetworkFactory implements Factory<BasicNetwork> {
    public final EmptyModule module;
    public final Provider<HurlStack> hurlStackProvider;

    public NetworkFactory(EmptyModule module, Provider<HurlStack> hurlStackProvider) {
        this.module = module;
        this.hurlStackProvider = hurlStackProvider;
    }

    @Override
    public BasicNetwork get() {
        EmptyModule module = this.module;
        // The stack is taken before the module check; wired to HurlStackFactory, each call yields
        // a separate HurlStack and so a separate network.
        HurlStack hurlStack = hurlStackProvider.get();
        Objects.requireNonNull(module);
        Intrinsics.checkNotNullParameter(hurlStack, "hurlStack");
        return new BasicNetwork(hurlStack);
    }
}
