/*
 * Stand-in for the market download SDK's manager (vendor code that no registry serves): a start
 * with a token is queued (status 1, prepare) and a start without one fails (status 8); a pause
 * reports status 2. Progress and installs come only from report, which tests call.
 */
package download;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    private final DownloadClient client;
    private final Map<String, DownloadInfo> infos = new HashMap<>();

    DownloadManager(DownloadClient client) {
        this.client = client;
    }

    public void start(DownloadRequest request) {
        report(request.getPkgName(), TextUtils.isEmpty(request.getToken()) ? DownloadInfo.FAILED : DownloadInfo.PREPARE, 0);
    }

    public void pause(String packageName) {
        DownloadInfo info;
        synchronized (infos) {
            info = infos.get(packageName);
        }
        report(packageName, DownloadInfo.PAUSED, info == null ? 0 : info.getPercent());
    }

    void sync(String packageName) {
        DownloadInfo info;
        synchronized (infos) {
            info = infos.get(packageName);
        }
        if (info != null) {
            client.notifyListeners(info);
        }
    }

    public void report(String packageName, int status, float percent) {
        DownloadInfo info = new DownloadInfo(packageName, status, percent);
        synchronized (infos) {
            infos.put(packageName, info);
        }
        client.notifyListeners(info);
    }
}
