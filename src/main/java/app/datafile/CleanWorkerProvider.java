/*
 * Dagger members injector for FileSyncClient.CleanWorker: injectMembers assigns the worker's
 * fileRepository field a DataFileFactory taken from the provider supplied at construction.
 */
package app.datafile;

import com.lanretro.nlt.internal.productinstance.FileSyncClient;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the injected field of a CleanWorker from its provider.
 */
public final class CleanWorkerProvider implements MembersInjector<FileSyncClient.CleanWorker> {
    public final Provider<DataFileFactory> fileRepositoryProvider;

    public CleanWorkerProvider(Provider<DataFileFactory> fileRepositoryProvider) {
        this.fileRepositoryProvider = fileRepositoryProvider;
    }

    @Override
    public void injectMembers(FileSyncClient.CleanWorker instance) {
        // Resolved eagerly on each injection; whether repeated injections share one
        // DataFileFactory depends on the provider's scope, not on this class.
        instance.fileRepository = fileRepositoryProvider.get();
    }
}
