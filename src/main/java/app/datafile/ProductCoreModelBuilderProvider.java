/*
 * Dagger members injector for ProductCoreModel.ProductCoreRepository: injectMembers sets the
 * repository's fileRepository field to a DataFileFactory obtained from the provider at that
 * moment.
 */
package app.datafile;

import com.lanretro.nlt.internal.productinstance.ProductCoreModel;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the injected field of a ProductCoreRepository from its provider.
 */
public final class ProductCoreModelBuilderProvider implements MembersInjector<ProductCoreModel.ProductCoreRepository> {
    public final Provider<DataFileFactory> fileRepositoryProvider;

    public ProductCoreModelBuilderProvider(Provider<DataFileFactory> fileRepositoryProvider) {
        this.fileRepositoryProvider = fileRepositoryProvider;
    }

    @Override
    public void injectMembers(ProductCoreModel.ProductCoreRepository instance) {
        // Each injection calls get afresh, so the instance received follows the provider's scope,
        // not this class.
        instance.fileRepository = fileRepositoryProvider.get();
    }
}
