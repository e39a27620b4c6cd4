/*
 * Stand-in for the market download SDK's listener (vendor code that no registry serves).
 */
package download;

public interface DownloadListener {
    void onChange(DownloadInfo info);
}
