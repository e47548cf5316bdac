/*
 * Dagger factory that builds a new FileSyncClient on every get call, passing the Context the
 * context provider returns at that moment; no instance is kept between calls.
 */
package app.datafile;

import android.content.Context;

import com.lanretro.nlt.internal.productinstance.FileSyncClient;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * This provides the instance of FileSyncClient
 */
public final class FileSyncClientProvider implements Factory<FileSyncClient> {
  public final Provider<Context> contextProvider;

  public FileSyncClientProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FileSyncClient get() {
    return new FileSyncClient(contextProvider.get());
  }
}
