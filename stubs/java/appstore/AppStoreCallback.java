/*
 * Stand-in for the app store SDK's download listener (vendor code that no registry serves).
 */
package appstore;

public interface AppStoreCallback {
    void onDownloadChanged(DownloadInfo info);
}
