/*
 * Dagger members injector for UpgradeChecker: ProductCoreModel arrives as a DoubleCheck lazy
 * handle that creates it on first get and caches it, while License is fetched immediately during
 * injection.
 */
package app.quavafen.di;

import com.lanretro.nlt.License;
import com.lanretro.nlt.internal.productinstance.ProductCoreModel;
import com.lanretro.nlt.internal.quavafen.UpgradeChecker;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

/**
 * Fills the injected fields of an UpgradeChecker from their providers.
 */
public final class UpgradeCheckerProvider implements MembersInjector<UpgradeChecker> {
    public final Provider<ProductCoreModel> productCoreModelProvider;
    public final Provider<License> licenseProvider;

    public UpgradeCheckerProvider(Provider<ProductCoreModel> productCoreModelProvider, Provider<License> licenseProvider) {
        this.productCoreModelProvider = productCoreModelProvider;
        this.licenseProvider = licenseProvider;
    }

    @Override
    public void injectMembers(UpgradeChecker instance) {
        instance.productCoreModel = DoubleCheck.lazy(productCoreModelProvider);
        // Resolved eagerly, so any failure in building License surfaces during injection rather
        // than later.
        instance.license = licenseProvider.get();
    }
}
