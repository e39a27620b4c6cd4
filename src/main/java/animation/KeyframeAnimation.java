package animation;

/**
 * An animation that runs from keyframe to keyframe.
 */
public abstract class KeyframeAnimation {
}
