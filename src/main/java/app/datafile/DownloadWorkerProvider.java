/*
 * Dagger members injector for FileSyncClient.DownloadWorker, filling three fields from the
 * providers given to its constructor. The downloader and DataFileFactory are fetched at injection
 * time, while the ZipSignatureVerifier is handed over as a lazy handle.
 */
package app.datafile;

import com.lanretro.nlt.internal.productinstance.FileSyncClient;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

/**
 * Fills the injected fields of a DownloadWorker from their providers.
 */
public final class DownloadWorkerProvider implements MembersInjector<FileSyncClient.DownloadWorker> {
    public final Provider<FileDownloader> fileDownloaderProvider;
    public final Provider<DataFileFactory> fileRepositoryProvider;
    public final Provider<ZipSignatureVerifier> fileVerificationClientProvider;

    public DownloadWorkerProvider(Provider<FileDownloader> fileDownloaderProvider,
                                  Provider<DataFileFactory> fileRepositoryProvider,
                                  Provider<ZipSignatureVerifier> fileVerificationClientProvider) {
        this.fileDownloaderProvider = fileDownloaderProvider;
        this.fileRepositoryProvider = fileRepositoryProvider;
        this.fileVerificationClientProvider = fileVerificationClientProvider;
    }

    @Override
    public void injectMembers(FileSyncClient.DownloadWorker instance) {
        instance.fileDownloader = fileDownloaderProvider.get();
        instance.fileRepository = fileRepositoryProvider.get();
        // DoubleCheck.lazy defers the verifier's creation until the worker first calls get, then
        // caches it, so a worker that never verifies never builds one.
        instance.fileVerificationClient = DoubleCheck.lazy(fileVerificationClientProvider);
    }
}
