/*
 * Builds WelraRen objects for the AppContextHolder graph from a context provider and a request
 * queue provider, both injected through the constructor.
 */
package app.di.module;

import android.content.Context;

import com.pritario.welraren.WelraRen;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import com.android.volley.RequestQueue;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new WelraRen over the queue from requestQueueProvider; wired to
 * RequestQueueFactory, that is a new queue per call.
 */
public final class WelraRenFactory implements Factory<WelraRen> {
    public final AppContextHolder module;
    public final Provider<Context> contextProvider;
    public final Provider<RequestQueue> requestQueueProvider;

    public WelraRenFactory(AppContextHolder module, Provider<Context> contextProvider, Provider<RequestQueue> requestQueueProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.requestQueueProvider = requestQueueProvider;
    }

    @Override
    public WelraRen get() {
        AppContextHolder module = this.module;
        Provider<Context> contextProvider = this.contextProvider;
        Provider<RequestQueue> requestQueueProvider = this.requestQueueProvider;
        // The context and queue are fetched before the module null check, so a null module fails
        // only after a queue has already been requested.
        Context context = contextProvider.get();
        RequestQueue requestQueue = requestQueueProvider.get();
        Objects.requireNonNull(module);
        Intrinsics.checkNotNullParameter(context, "context");
        // A null context or a null queue stops construction, and each is reported under its
        // parameter name.
        Intrinsics.checkNotNullParameter(requestQueue, "requestQueue");
        return new WelraRen(context, requestQueue);
    }
}
