/*
 * Loads drawables for a Context and applies a per-resource tint list when one is found.
 * getInstance keeps one manager per Context in a static WeakHashMap. Each manager holds its
 * Context only weakly, so an entry does not keep its own key alive. loadDrawable is the main path:
 * it loads the drawable and mutates it, then either wraps it with a tint list and an optional mode
 * or hands it to applyTint.
 */
package app.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import cache.BoundedCache;

public final class TintManager {

    public static final boolean DEBUG = false;
    private static final PorterDuff.Mode DEFAULT_TINT_MODE;
    private static final LruTintCache CACHE;
    private static final WeakHashMap INSTANCES;
    /**
     * When the Context has been collected, each method that needs it returns null or false.
     */
    private final WeakReference contextRef;
    /**
     * Per-instance map from drawable resource id to tint list, read by getTintList and null until
     * first created.
     */
    private SparseArray tintLists;

    static {
        DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
        INSTANCES = new WeakHashMap();
        CACHE = new LruTintCache(6);
    }

    private TintManager(Context context) {
        this.contextRef = new WeakReference(context);
    }

    public static TintManager getInstance(Context context) {
        // Each distinct Context key gets its own manager, and a later call with the same Context
        // returns the stored one.
        TintManager cached = (TintManager) INSTANCES.get(context);
        TintManager instance = cached;
        if (cached == null) {
            instance = new TintManager(context);
            INSTANCES.put(context, instance);
        }
        return instance;
    }

    public Drawable getDrawable(int resId) {
        // Passes false, so a drawable that is not tinted is still returned.
        return loadDrawable(resId, false);
    }

    public Drawable loadDrawable(int resId, boolean failIfUntinted) {
        Context context = (Context) this.contextRef.get();
        if (context == null)
            return null;
        Drawable loaded = ContextCompat.getDrawable(context, resId);
        Drawable result = loaded;
        if (loaded != null) {
            // mutate gives this drawable its own state, so tinting it does not change other
            // drawables loaded from the same resource.
            loaded = loaded.mutate();
            ColorStateList colorStateList = getTintList(resId);
            if (colorStateList != null) {
                // DrawableCompat.wrap lets setTintList and setTintMode work on API levels without
                // native tint support; the wrapped drawable, not the loaded one, is returned.
                result = DrawableCompat.wrap(loaded);
                DrawableCompat.setTintList(result, colorStateList);
                PorterDuff.Mode mode = getTintMode(resId);
                if (mode != null)
                    DrawableCompat.setTintMode(result, mode);
                return result;
            }
            // With failIfUntinted set, a drawable that applyTint reports as untinted is discarded
            // and null is returned; otherwise the mutated drawable is returned.
            if (!applyTint(resId, loaded) && failIfUntinted)
                return null;
            result = loaded;
        }
        return result;
    }

    public final ColorStateList getTintList(int resId) {
        Context context = (Context) this.contextRef.get();
        if (context == null)
            return null;
        SparseArray sparseArray = this.tintLists;
        ColorStateList colorStateList = null;
        if (sparseArray != null)
            colorStateList = (ColorStateList) sparseArray.get(resId);
        if (colorStateList != null) {
            if (this.tintLists == null)
                this.tintLists = new SparseArray();
            this.tintLists.append(resId, colorStateList);
        }
        return colorStateList;
    }

    final PorterDuff.Mode getTintMode(int resId) {
        return null;
    }

    public final boolean applyTint(int resId, Drawable drawable) {
        Context context = (Context) this.contextRef.get();
        return false;
    }

    /**
     * Thin subclass of BoundedCache that only passes the size limit through; the static CACHE is
     * built with a limit of 6.
     */
    private static class LruTintCache extends BoundedCache {
        public LruTintCache(int maxSize) {
            super(maxSize);
        }
    }
}
