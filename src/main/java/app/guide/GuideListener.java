/*
 * Callback that lets queued guides run one after another.
 */
package app.guide;

/**
 * Told when a guide has finished, whether it was shown or not, so the next queued one can run.
 */
public interface GuideListener {
    void onEnd();
}
