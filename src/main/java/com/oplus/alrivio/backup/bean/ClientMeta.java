/*
 * Holds one device's description (model, Android version code, region, language, channel and
 * ColorOS version) as a mutable value that UpdateWrapReq carries next to the apps to upgrade. The
 * six-argument constructor sets every field, and each setter can replace one later. Nothing is
 * checked, so null strings pass through unchanged.
 */
package com.oplus.alrivio.backup.bean;

public class ClientMeta {
    private String model; // 机型
    private int androidVersionCode; // Android 版本号
    private String region; // 国家码
    private String language; // 语言码
    private String channel; // 渠道号
    private String colorOsCode; // ColorOS版本

    /**
     * Argument order matches field order. The five strings are easy to swap, so callers should
     * check that region comes before language and channel before the ColorOS version.
     */
    public ClientMeta(String model, int androidVersionCode, String region, String language, String channel, String colorOsCode) {
        this.model = model;
        this.androidVersionCode = androidVersionCode;
        this.region = region;
        this.language = language;
        this.channel = channel;
        this.colorOsCode = colorOsCode;
    }

    public int getAndroidVersionCode() {
        return this.androidVersionCode;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getColorOsCode() {
        return this.colorOsCode;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getModel() {
        return this.model;
    }

    public String getRegion() {
        return this.region;
    }

    public void setAndroidVersionCode(int androidVersionCode) {
        this.androidVersionCode = androidVersionCode;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setColorOsCode(String colorOsCode) {
        this.colorOsCode = colorOsCode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
