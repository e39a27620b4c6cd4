/*
 * Keeps one shared, size-bounded store of animation compositions keyed by string, reached through
 * getInstance. A null key makes a lookup return null and a store do nothing.
 */
package animation.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cache.BoundedCache;
import com.oplus.anim.EffectiveAnimationComposition;

public class AnimationCache {

    private final BoundedCache<String, EffectiveAnimationComposition> cache = new BoundedCache<>(20);

    private static final AnimationCache instance = new AnimationCache();

    public static AnimationCache getInstance() {
        return instance;
    }

    /**
     * Package-private, so outside code must use getInstance, though classes in this package can
     * still create separate instances.
     */
    AnimationCache() {
    }

    public EffectiveAnimationComposition getAnimation(@Nullable String cacheKey) {
        if (cacheKey == null) {
            return null;
        }
        return cache.get(cacheKey);
    }

    public void putAnimation(@Nullable String cacheKey, @NonNull EffectiveAnimationComposition composition) {
        if (cacheKey == null) {
            return;
        }
        cache.put(cacheKey, composition);
    }
}
