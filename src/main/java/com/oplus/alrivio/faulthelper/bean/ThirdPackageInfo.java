/*
 * Identifies an installed app by package name, aid and version code. The constructor takes
 * packageName before aid, the reverse of the field declarations, and both are strings, so a
 * swapped call still compiles.
 */
package com.oplus.alrivio.faulthelper.bean;

public class ThirdPackageInfo {
    String aid;
    String packageName; // 应用包名
    int versionCode; // 应用版本号

    public ThirdPackageInfo(String packageName, String aid, int versionCode) {
        this.packageName = packageName;
        this.aid = aid;
        this.versionCode = versionCode;
    }

    public String getAid() {
        return aid;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
