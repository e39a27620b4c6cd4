/*
 * Stand-in for the app store SDK's download state (vendor code that no registry serves).
 */
package appstore;

public class DownloadInfo {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_INSTALLED = 3;
    /** The package is not in the store's download list. */
    public static final int STATUS_NOT_IN_STORE = 5;

    private final String packageName;
    private final int status;

    public DownloadInfo(String packageName, int status) {
        this.packageName = packageName;
        this.status = status;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getStatus() {
        return status;
    }
}
