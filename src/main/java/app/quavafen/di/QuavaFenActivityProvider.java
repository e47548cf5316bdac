/*
 * Dagger members injector for QuavaFenActivity, filling five fields from the providers and
 * AppContextHolder module given to its constructor. Four fields receive lazy handles, so
 * MaltClient, License, WelraRen and the WebViewClient are created only when the activity first
 * calls get on them, while handler factories are built on the spot.
 */
package app.quavafen.di;

import android.webkit.WebViewClient;

import app.di.module.AppContextHolder;
import app.di.module.HandlerFactoriesProvider;

import com.lanretro.nlt.License;
import com.lanretro.nlt.internal.quavafen.MaltClient;
import com.lanretro.nlt.internal.quavafen.QuavaFenActivity;
import com.pritario.welraren.WelraRen;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

/**
 * Fills the injected fields of a QuavaFenActivity from their providers.
 */
public final class QuavaFenActivityProvider implements MembersInjector<QuavaFenActivity> {
    public final Provider<MaltClient> maltClientProvider;
    public final Provider<License> licenseProvider;
    public final Provider<WelraRen> welraRenProvider;
    /**
     * Held directly rather than through a Provider, because provideHandlers takes the module
     * itself.
     */
    public final AppContextHolder module;
    public final Provider<WebViewClient> webViewClientProvider;

    public QuavaFenActivityProvider(Provider<MaltClient> maltClientProvider, Provider<License> licenseProvider,
                                    Provider<WelraRen> welraRenProvider, AppContextHolder module,
                                    Provider<WebViewClient> webViewClientProvider) {
        this.maltClientProvider = maltClientProvider;
        this.licenseProvider = licenseProvider;
        this.welraRenProvider = welraRenProvider;
        this.module = module;
        this.webViewClientProvider = webViewClientProvider;
    }

    @Override
    public void injectMembers(QuavaFenActivity instance) {
        instance.maltClient = DoubleCheck.lazy(maltClientProvider);
        instance.licenseProvider = DoubleCheck.lazy(licenseProvider);
        instance.welraRenProvider = DoubleCheck.lazy(welraRenProvider);
        // Computed anew on every injection; this class does not cache the result between
        // activities.
        instance.handlerFactories = HandlerFactoriesProvider.provideHandlers(module);
        instance.injectedWebViewClient = DoubleCheck.lazy(webViewClientProvider);
    }
}
