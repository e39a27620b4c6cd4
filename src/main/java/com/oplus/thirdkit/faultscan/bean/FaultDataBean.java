package com.oplus.thirdkit.faultscan.bean;

/**
 * An app with a fault: its name, package, version and download size as the market gives them.
 */
public class FaultDataBean {
    private String appName;
    private String pkgName;
    private int verCode;
    private String sizeDesc;

    public FaultDataBean(String pkgName, int verCode) {
        this.pkgName = pkgName;
        this.verCode = verCode;
    }

    public FaultDataBean(String appName, String pkgName, int verCode, String sizeDesc) {
        this(pkgName, verCode);
        this.appName = appName;
        this.sizeDesc = sizeDesc;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getSizeDesc() {
        return sizeDesc;
    }

    @Override
    public String toString() {
        return "appName:" + appName + ",pkgName:" + pkgName + ",verCode:" + verCode + ",sizeDesc:" + sizeDesc;
    }
}
