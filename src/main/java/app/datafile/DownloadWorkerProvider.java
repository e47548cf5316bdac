package app.datafile;

import com.lanretro.nlt.internal.productinstance.FileSyncClient;

/**
 * Declares no members of its own; everything comes from e.g_2.
 */
public final class DownloadWorkerProvider implements e.g_2<FileSyncClient.DownloadWorker> {

}
