/*
 * Pairs an aid string with the app's current version code; RequestBean sends a list of these. Both
 * values come from the constructor.
 */
package com.oplus.alrivio.faulthelper.bean;

public class PackageAid {
    String aid;
    int appVersion; // 应用当前版本号

    public PackageAid(String aid, int appVersion) {
        this.aid = aid;
        this.appVersion = appVersion;
    }

    public String getAid() {
        return aid;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }
}
