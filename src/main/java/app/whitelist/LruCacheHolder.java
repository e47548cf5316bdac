package app.whitelist;

import android.util.LruCache;

import androidx.annotation.VisibleForTesting;

/**
 * The cache is static, so one 256-entry LRU is shared by the whole process.
 */
public class LruCacheHolder {

  public static class CacheValue {
  }

  /** LRU cache holding at most 256 entries. */
  @VisibleForTesting
  public static final LruCache<String, CacheValue> cache = new LruCache<>(256);
}
