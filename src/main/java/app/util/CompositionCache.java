/*
 * Process-wide cache of animation compositions keyed by string, reached through getInstance. A
 * null key is ignored on put and returns null on get.
 */
package app.util;

import androidx.annotation.Nullable;

import androidx.collection.LruCache;
import com.oplus.anim.AnimationComposition;

public final class CompositionCache {
    private static final CompositionCache INSTANCE = new CompositionCache();

    CompositionCache() {
    }

    public static CompositionCache getInstance() {
        return INSTANCE;
    }

    /**
     * Capacity 20 counts entries, since sizeOf is not overridden, so adding a 21st evicts the
     * least recently used one.
     */
    private final LruCache<String, AnimationComposition> cache = new LruCache<>(20);

    public AnimationComposition getComposition(@Nullable String str) {
        if (str == null) {
            return null;
        }
        return cache.get(str);
    }

    public void putComposition(AnimationComposition composition, @Nullable String str) {
        if (str == null) {
            return;
        }
        cache.put(str, composition);
    }
}
