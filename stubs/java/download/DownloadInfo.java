/*
 * Stand-in for the market download SDK's download state (vendor code that no registry serves).
 */
package download;

public class DownloadInfo {
    public static final int STARTED = 0;
    public static final int PREPARE = 1;
    public static final int PAUSED = 2;
    public static final int INSTALLING = 4;
    public static final int INSTALLED = 5;
    public static final int FAILED = 8;

    private final String pkgName;
    private final int status;
    private final float percent;

    public DownloadInfo(String pkgName, int status, float percent) {
        this.pkgName = pkgName;
        this.status = status;
        this.percent = percent;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getStatus() {
        return status;
    }

    public float getPercent() {
        return percent;
    }

    @Override
    public String toString() {
        return pkgName + ":" + status + ":" + percent;
    }
}
