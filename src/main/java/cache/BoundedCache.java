/*
 * LruCache in which each entry counts as one toward maxSize.
 */
package cache;

import androidx.collection.LruCache;

/**
 * Keeps at most the given number of entries, dropping the least recently used.
 */
public class BoundedCache<K, V> extends LruCache<K, V> {
    public BoundedCache(int maxSize) {
        super(maxSize);
    }
}
