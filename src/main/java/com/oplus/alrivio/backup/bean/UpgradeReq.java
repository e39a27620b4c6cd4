/*
 * Names one app to upgrade by package name and version code. The no-argument constructor leaves
 * pkgName null and verCode 0 until the setters run.
 */
package com.oplus.alrivio.backup.bean;

public class UpgradeReq {
    private String pkgName; // 应用包名
    private int verCode; // 版本号

    public UpgradeReq() {
    }

    public UpgradeReq(String pkgName, int verCode) {
        this.pkgName = pkgName;
        this.verCode = verCode;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }
}
