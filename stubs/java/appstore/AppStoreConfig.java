/*
 * Stand-in for the app store SDK's configuration (vendor code that no registry serves).
 */
package appstore;

public class AppStoreConfig {
    public AppStoreConfig setAppId(String appId) {
        return this;
    }

    public AppStoreConfig setAppKey(String appKey) {
        return this;
    }

    public AppStoreConfig setDebugMode(boolean debug) {
        return this;
    }

    public AppStoreConfig setLogLevel(int level) {
        return this;
    }

    public AppStoreConfig setAutoResume(boolean autoResume) {
        return this;
    }

    public AppStoreConfig setShowNotification(boolean show) {
        return this;
    }
}
