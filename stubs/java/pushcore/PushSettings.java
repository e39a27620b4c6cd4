/*
 * Stand-in for the push SDK's settings (vendor code that no registry serves): whether the
 * notification channel has been created, kept for the process.
 */
package pushcore;

public class PushSettings {
    private static final PushSettings INSTANCE = new PushSettings();
    private volatile boolean channelCreated;

    public static PushSettings getInstance() {
        return INSTANCE;
    }

    public boolean isChannelCreated() {
        return channelCreated;
    }

    public void setChannelCreated(boolean created) {
        channelCreated = created;
    }
}
