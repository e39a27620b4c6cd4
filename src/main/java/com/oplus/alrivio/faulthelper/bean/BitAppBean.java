/*
 * Mutable holder for one app's display name, package name, version code and version name, all
 * filled by the four-argument constructor. Fields are package-private, so classes in this package
 * can bypass the accessors.
 */
package com.oplus.alrivio.faulthelper.bean;

public class BitAppBean {
    String appName; // 应用名称
    String packageName; // 包名
    int appVersionCode; // 版本号
    String versionName;

    /**
     * Argument order is both names first, then the int version code, then the version name string.
     */
    public BitAppBean(String appName, String packageName, int appVersionCode, String versionName) {
        this.appName = appName;
        this.packageName = packageName;
        this.appVersionCode = appVersionCode;
        this.versionName = versionName;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
