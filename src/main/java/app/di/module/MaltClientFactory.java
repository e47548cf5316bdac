/*
 * Supplies a new MaltClient for each get(), built from a context and a LicenseManager drawn from
 * two injected providers; in AppComponent both come from providers over the same AppContextHolder.
 */
package app.di.module;

import android.content.Context;

import com.lanretro.drm.malt.license.LicenseManager;
import com.lanretro.nlt.internal.quavafen.MaltClient;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class MaltClientFactory implements Factory<MaltClient> {
    public final AppContextHolder module;
    public final Provider<Context> contextProvider;
    public final Provider<LicenseManager> licenseManagerProvider;

    public MaltClientFactory(AppContextHolder module, Provider<Context> contextProvider, Provider<LicenseManager> licenseManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.licenseManagerProvider = licenseManagerProvider;
    }

    @Override
    public MaltClient get() {
        AppContextHolder module = this.module;
        Provider<Context> contextProvider = this.contextProvider;
        Provider<LicenseManager> licenseManagerProvider = this.licenseManagerProvider;
        // Both providers are called before module is null-checked, so a null module still triggers
        // their work before get() fails; null results are then rejected by parameter name.
        Context context = contextProvider.get();
        LicenseManager licenseManager = licenseManagerProvider.get();
        Objects.requireNonNull(module);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(licenseManager, "licenseManager");
        return new MaltClient(context, licenseManager);
    }
}
