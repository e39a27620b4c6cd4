package animation.data;

import anim.keyframe.KeyframeEvaluator;

import java.util.List;

/**
 * Element that can resolve key paths and accept value callbacks.
 */
public interface AnimationDelegate {
    /**
     * Resolves the given key path against this element.
     *
     * @param keyPath         The key path to resolve
     * @param depth           The depth of the keypath
     * @param keysToCheck     The list of keys to check
     * @param currentPartialKeyPath The current partial key path
     */
    void resolveKeyPath(KeyPath keyPath, int depth, List keysToCheck, KeyPath currentPartialKeyPath);

    /**
     * Adds a callback for an animation property.
     *
     * @param property The property
     * @param callback The callback
     */
    void addValueCallback( Object property,  KeyframeEvaluator callback);
}
