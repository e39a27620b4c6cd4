package animation.data;

/**
 * The path to a part of an animation, one name per level.
 */
public class KeyPath {
}
