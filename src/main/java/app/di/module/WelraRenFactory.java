package app.di.module;

import android.content.Context;

import com.pritario.welraren.WelraRen;

import g.l2.v.f0;

import java.util.Objects;

/**
 * Each get() builds a new WelraRen over the queue from requestQueueProvider; wired to
 * RequestQueueFactory, that is a new queue per call.
 */
public final class WelraRenFactory implements e.l.e_2 {
    public final AppContextHolder module;
    public final f.a.c_2<Context> contextProvider;
    public final f.a.c_2<d.b.b.m> requestQueueProvider;

    public WelraRenFactory(AppContextHolder module, f.a.c_2<Context> contextProvider, f.a.c_2<d.b.b.m> requestQueueProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.requestQueueProvider = requestQueueProvider;
    }

    @Override
    public Object get() {
        AppContextHolder module = this.module;
        f.a.c_2<Context> contextProvider = this.contextProvider;
        f.a.c_2<d.b.b.m> requestQueueProvider = this.requestQueueProvider;
        Context context = contextProvider.get();
        d.b.b.m requestQueue = requestQueueProvider.get();
        // module is only null-checked, never read.
        Objects.requireNonNull(module);
        f0.e(context, "context");
        f0.e(requestQueue, "requestQueue");
        return new WelraRen(context, requestQueue);
    }
}
