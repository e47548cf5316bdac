package app.di.module;

import android.content.Context;

import com.lanretro.drm.malt.license.LicenseManager;
import com.lanretro.nlt.internal.quavafen.MaltClient;

import g.l2.v.f0;

import java.util.Objects;

/**
 * Each get() builds a new MaltClient, fetching both dependencies from their providers on every
 * call.
 */
public final class MaltClientFactory implements e.l.e_2 {
    public final AppContextHolder module;
    public final f.a.c_2<Context> contextProvider;
    public final f.a.c_2<LicenseManager> licenseManagerProvider;

    public MaltClientFactory(AppContextHolder module, f.a.c_2<Context> contextProvider, f.a.c_2<LicenseManager> licenseManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.licenseManagerProvider = licenseManagerProvider;
    }

    @Override
    public Object get() {
        AppContextHolder module = this.module;
        f.a.c_2<Context> contextProvider = this.contextProvider;
        f.a.c_2<LicenseManager> licenseManagerProvider = this.licenseManagerProvider;
        Context context = contextProvider.get();
        LicenseManager licenseManager = licenseManagerProvider.get();
        // Both providers are called before module is checked, so their work happens even when
        // module is null.
        Objects.requireNonNull(module);
        f0.e(context, "context");
        f0.e(licenseManager, "licenseManager");
        return new MaltClient(context, licenseManager);
    }
}
