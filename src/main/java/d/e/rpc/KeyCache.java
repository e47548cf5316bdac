package d.e.rpc;

import android.content.Context;

import c.b.i0;
import c.b.j0;
import c.b.y0;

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
        public boolean valid;
        public long timestamp;
    }

    /**
     * Application context.
     */
    public final Context context;

    /**
     * Trusted package keys.
     */
    public final List<byte[]> keys;

    /**
     * This map contains all cached rpc client package key entries.
     */
    public Map<String, CacheEntry> entries = new HashMap<>();

    /**
     * Constructor
     *
     * @param context app context
     * @param keys preset keys
     * @param installedAppAsDefault if the keys of this app are trusted too
     */
    @y0
    public KeyCache(@i0 Context context, @j0 List<byte[]> keys, boolean installedAppAsDefault) {
        this.context = context;

        // Copies the given list, so later changes by the caller do not alter it; null counts as no
        // keys.
        this.keys = new ArrayList<>(keys != null ? keys : Collections.emptyList());
        if (installedAppAsDefault) {
            // The app's own signing keys are appended after the preset ones; a failed lookup adds
            // nothing.
            this.keys.addAll(PackageUtils.getPublicKeys(context, context.getPackageName()));
        }
    }
}
