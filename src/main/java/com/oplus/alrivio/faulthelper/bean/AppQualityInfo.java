/*
 * Mutable record of one app's fault and dialog data: Android SDK and app version, fault and key
 * reasons, dialog type, prompt text, a compatibility flag and ids. There is no constructor, so
 * every field starts at null or 0 until its setter runs. toString prints all eleven fields.
 */
package com.oplus.alrivio.faulthelper.bean;

public class AppQualityInfo {
    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * the accessors.
     */
    String almId;
    int androidSdk; // 当前Android版本
    int appVersionCode; // 版本号
    String appVersionName; // 当前版本名
    String dataType; // 弹窗数据类型
    int dialogType; // 弹窗类型
    String faqId; // FAQ id
    String faultReason; // 异常原因
    int isCompabilityData; // 是否兼容性数据
    String keyReason; // 关键原因
    String prompt; // 提示文本

    public String getAlmId() {
        return this.almId;
    }

    public int getAndroidSdk() {
        return this.androidSdk;
    }

    /**
     * Accessor names differ from field names here: this pair maps to isCompabilityData, an int
     * rather than a boolean. Likewise getVersionCode and getVersionName map to appVersionCode and
     * appVersionName.
     */
    public int getCompabilityData() {
        return this.isCompabilityData;
    }

    public String getDataType() {
        return this.dataType;
    }

    public int getDialogType() {
        return this.dialogType;
    }

    public String getFaqId() {
        return this.faqId;
    }

    public String getFaultReason() {
        return this.faultReason;
    }

    public String getKeyReason() {
        return this.keyReason;
    }

    public String getPrompt() {
        return this.prompt;
    }

    public int getVersionCode() {
        return this.appVersionCode;
    }

    public String getVersionName() {
        return this.appVersionName;
    }

    public void setAlmId(String almId) {
        this.almId = almId;
    }

    public void setAndroidSdk(int androidSdk) {
        this.androidSdk = androidSdk;
    }

    public void setCompabilityData(int isCompabilityData) {
        this.isCompabilityData = isCompabilityData;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public void setFaqId(String faqId) {
        this.faqId = faqId;
    }

    public void setFaultReason(String faultReason) {
        this.faultReason = faultReason;
    }

    public void setKeyReason(String keyReason) {
        this.keyReason = keyReason;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    /**
     * Pairs after dialogType are joined with " ," instead of ",", as in dialogType:1 ,prompt:null.
     * Text matching on this output must allow both separators, and unset fields print as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("androidSdk:");
        sb.append(this.androidSdk);
        sb.append(",appVersionCode:");
        sb.append(this.appVersionCode);
        sb.append(",appVersionName:");
        sb.append(this.appVersionName);
        sb.append(",faultReason:");
        sb.append(this.faultReason);
        sb.append(",keyReason:");
        sb.append(this.keyReason);
        sb.append(",isCompabilityData:");
        sb.append(this.isCompabilityData);
        sb.append(",dialogType:");
        sb.append(this.dialogType);
        sb.append(" ,prompt:");
        sb.append(this.prompt);
        sb.append(" ,almId:");
        sb.append(this.almId);
        sb.append(" ,faqId:");
        sb.append(this.faqId);
        sb.append(" ,dataType:");
        sb.append(this.dataType);
        return sb.toString();
    }

}
