/*
 * Request body listing PackageAid entries together with a mode, device id, data version and
 * registration id, all set by one constructor.
 */
package com.oplus.alrivio.faulthelper.bean;

import java.util.List;

public class RequestBean {
    List<PackageAid> aids; // AID列表
    int bizVersion; // 数据版本号
    String devId; // 设备标识
    int mode; // 请求类型
    String regId; // 注册ID

    /**
     * Parameter order differs from field order: mode comes second and bizVersion fourth, so ints
     * and strings alternate, and swapping mode with bizVersion still compiles.
     */
    public RequestBean(List<PackageAid> aids, int mode, String devId, int bizVersion, String regId) {
        this.aids = aids;
        this.mode = mode;
        this.devId = devId;
        this.bizVersion = bizVersion;
        this.regId = regId;
    }

    public List<PackageAid> getAids() {
        return aids;
    }

    public int getBizVersion() {
        return bizVersion;
    }

    public String getDevId() {
        return devId;
    }

    public int getMode() {
        return mode;
    }

    public String getRegId() {
        return regId;
    }

    public void setAids(List<PackageAid> aids) {
        this.aids = aids;
    }

    public void setBizVersion(int bizVersion) {
        this.bizVersion = bizVersion;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }
}
