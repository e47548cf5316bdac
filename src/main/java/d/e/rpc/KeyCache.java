package d.e.rpc;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client package key cache.
 */
public class KeyCache {

    /**
     * This class contains the cached package key state of a rpc client.
     */
    public class CacheEntry {
        public boolean trusted;
        public long lastUpdateTime;
    }

    /**
     * Application context.
     */
    public final Context context;

    /**
     * Trusted package keys.
     */
    public final List<byte[]> trustedSignatures;

    /**
     * This map contains all cached rpc client package key entries.
     */
    public Map<String, CacheEntry> cache = new HashMap<>();

    /**
     * Constructor
     *
     * @param context app context
     * @param keys preset keys
     * @param installedAppAsDefault if the keys of this app are trusted too
     */
    @VisibleForTesting
    public KeyCache(@NonNull Context context, @Nullable List<byte[]> keys, boolean installedAppAsDefault) {
        this.context = context;

        // Copies the given list, so later changes by the caller do not alter it; null counts as no
        // keys.
        this.trustedSignatures = new ArrayList<>(keys != null ? keys : Collections.emptyList());
        if (installedAppAsDefault) {
            // The app's own signing keys are appended after the preset ones; a failed lookup adds
            // nothing.
            this.trustedSignatures.addAll(PackageUtils.getSignatures(context, context.getPackageName()));
        }
    }
}
