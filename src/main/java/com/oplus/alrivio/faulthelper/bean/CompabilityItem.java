/*
 * Groups compatibility package entries under one Android version kept as a string. Neither field
 * has a default, so both stay null until set, and the list is stored as passed.
 */
package com.oplus.alrivio.faulthelper.bean;

import java.util.List;

public class CompabilityItem {
    String androidVersion; // android版本
    List<CompabilityPackageInfo> compabilityPackageList; // 兼容性应用列表

    public String getAndroidVersion() {
        return this.androidVersion;
    }

    public List<CompabilityPackageInfo> getCompabilityPackageList() {
        return this.compabilityPackageList;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setCompabilityPackageList(List<CompabilityPackageInfo> compabilityPackageList) {
        this.compabilityPackageList = compabilityPackageList;
    }
}
