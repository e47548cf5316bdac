package app.datafile;

import android.content.Context;

import com.lanretro.nlt.internal.productinstance.FileSyncClient;

/**
 * This provides the instance of FileSyncClient
 */
public final class FileSyncClientProvider implements e.l.e_2 {
  public final f.a.c_2<Context> contextProvider;

  public FileSyncClientProvider(f.a.c_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    // Builds a new FileSyncClient on every call; nothing is cached, so callers never share an
    // instance through this provider.
    return new FileSyncClient(contextProvider.get());
  }
}
