/*
 * Supplies a new Volley RequestQueue on each get(), with no response cache, the BasicNetwork from
 * the injected provider and one dispatcher thread.
 */
package app.di.module;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class RequestQueueFactory implements Factory<RequestQueue> {
    public final EmptyModule module;
    public final Provider<BasicNetwork> networkProvider;

    public RequestQueueFactory(EmptyModule module, Provider<BasicNetwork> networkProvider) {
        this.module = module;
        this.networkProvider = networkProvider;
    }

    @Override
    public RequestQueue get() {
        EmptyModule module = this.module;
        BasicNetwork network = networkProvider.get();
        Objects.requireNonNull(module);
        Intrinsics.checkNotNullParameter(network, "network");
        // The queue is returned unstarted, so the caller must call start() before any request is
        // dispatched.
        return new RequestQueue(new NoCache(), network, 1);
    }
}
