/*
 * Mutable bean for one app with a compatibility issue: its package, version code and name, and a
 * reason code.
 */
package com.oplus.alrivio.faulthelper.bean;

public class CompabilityPackageInfo {
    /**
     * Fields are package-private, so code in this package can set them without the setters; unset
     * ones stay null or 0.
     */
    String packageName;
    int versionCode;
    String versionName;
    int compabilityReason;

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getCompabilityReason() {
        return this.compabilityReason;
    }

    public void setCompabilityReason(int compabilityReason) {
        this.compabilityReason = compabilityReason;
    }
}
