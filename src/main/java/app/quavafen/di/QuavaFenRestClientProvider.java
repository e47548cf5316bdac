/*
 * Dagger members injector for QuavaFenRestClient, filling six fields from the providers and
 * AppContextHolder module given to its constructor. RequestQueue and WelraRen are fetched at
 * injection time, so they exist as soon as the client is injected. MaltClient, ProductCoreModel
 * and License are wrapped with DoubleCheck.lazy, which creates each on first get and returns the
 * same object afterwards.
 */
package app.quavafen.di;

import app.di.module.AppContextHolder;
import app.di.module.HandlerFactoriesProvider;

import com.android.volley.RequestQueue;
import com.lanretro.nlt.License;
import com.lanretro.nlt.internal.productinstance.ProductCoreModel;
import com.lanretro.nlt.internal.quavafen.MaltClient;
import com.lanretro.nlt.internal.quavafen.QuavaFenRestClient;
import com.pritario.welraren.WelraRen;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

/**
 * Fills the injected fields of a QuavaFenRestClient from their providers.
 */
public final class QuavaFenRestClientProvider implements MembersInjector<QuavaFenRestClient> {
    public final Provider<RequestQueue> requestQueueProvider;
    public final Provider<MaltClient> maltClientProvider;
    public final Provider<ProductCoreModel> productCoreModelProvider;
    public final Provider<License> licenseProvider;
    public final Provider<WelraRen> welraRenProvider;
    public final AppContextHolder module;

    public QuavaFenRestClientProvider(Provider<RequestQueue> requestQueueProvider, Provider<MaltClient> maltClientProvider,
                                      Provider<ProductCoreModel> productCoreModelProvider, Provider<License> licenseProvider,
                                      Provider<WelraRen> welraRenProvider, AppContextHolder module) {
        this.requestQueueProvider = requestQueueProvider;
        this.maltClientProvider = maltClientProvider;
        this.productCoreModelProvider = productCoreModelProvider;
        this.licenseProvider = licenseProvider;
        this.welraRenProvider = welraRenProvider;
        this.module = module;
    }

    @Override
    public void injectMembers(QuavaFenRestClient instance) {
        // Eager fetch: after injection the client holds a concrete queue, not a handle.
        instance.requestQueue = requestQueueProvider.get();
        instance.maltClient = DoubleCheck.lazy(maltClientProvider);
        instance.productCoreModel = DoubleCheck.lazy(productCoreModelProvider);
        instance.license = DoubleCheck.lazy(licenseProvider);
        instance.welraRen = welraRenProvider.get();
        // Built from the module on each injection, the same call QuavaFenActivityProvider makes
        // for its activity.
        instance.handlerFactories = HandlerFactoriesProvider.provideHandlers(module);
    }
}
