/*
 * Describes one app in a compatibility list (names, version, size text) plus the progress fields
 * isComplete, token, state and appBit, and moves it between processes as a Parcelable. CREATOR
 * rebuilds an instance through the protected Parcel constructor. That constructor reads fields in
 * exactly the order writeToParcel writes them, so the two methods must change together.
 */
package com.oplus.alrivio.backup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CompatibilityItemBean implements Parcelable {

    /**
     * The Parcelable contract needs this field: the platform looks up this static field by name to
     * unmarshal instances, so it must stay public, static and named CREATOR.
     */
    public static final Creator<CompatibilityItemBean> CREATOR = new Creator<CompatibilityItemBean>() {
        public CompatibilityItemBean createFromParcel(Parcel parcel) {
            return new CompatibilityItemBean(parcel);
        }

        public CompatibilityItemBean[] newArray(int size) {
            return new CompatibilityItemBean[size];
        }
    };

    private String appName;

    private String pkgName; // 应用包名
    private String verName; // 版本名
    private int verCode; // 版本号
    private String sizeDesc; // 大小描述
    private boolean isComplete;
    private String token;
    private int state;
    private int appBit;

    /**
     * Only the descriptive fields come from the caller. Progress starts as not complete, an empty
     * token rather than null, state -1 and appBit 0, so toString shows state=-1, appBit=0 for a
     * fresh item.
     */
    public CompatibilityItemBean(String appName, String pkgName, String verName, int verCode, String sizeDesc) {
        this.appName = appName;
        this.pkgName = pkgName;
        this.verName = verName;
        this.verCode = verCode;
        this.sizeDesc = sizeDesc;
        this.isComplete = false;
        this.token = "";
        this.state = -1;
        this.appBit = 0;
    }

    /**
     * Reads nine values in the same sequence writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later read onto the wrong value.
     */
    protected CompatibilityItemBean(Parcel parcel) {
        this.appName = parcel.readString();
        this.pkgName = parcel.readString();
        this.verName = parcel.readString();
        this.verCode = parcel.readInt();
        this.sizeDesc = parcel.readString();
        // Parcel.readBoolean and writeBoolean exist only from Android API level 29, so this class
        // needs at least that level at run time.
        this.isComplete = parcel.readBoolean();
        this.token = parcel.readString();
        this.state = parcel.readInt();
        this.appBit = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public int getAppBit() {
        return this.appBit;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public String getSizeDesc() {
        return this.sizeDesc;
    }

    public int getState() {
        return this.state;
    }

    public String getToken() {
        return this.token;
    }

    public int getVerCode() {
        return this.verCode;
    }

    public String getVerName() {
        return this.verName;
    }

    public boolean isComplete() {
        return this.isComplete;
    }

    public void setAppBit(int appBit) {
        this.appBit = appBit;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSizeDesc(String sizeDesc) {
        this.sizeDesc = sizeDesc;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    /**
     * Logs only pkgName, verName, state and appBit; name, version code, size, completion and token
     * never appear in this output.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("pkgName=");
        sb.append(this.pkgName);
        sb.append(", verName=");
        sb.append(this.verName);
        sb.append(", state=");
        sb.append(this.state);
        sb.append(", appBit=");
        sb.append(this.appBit);
        return sb.toString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.appName);
        parcel.writeString(this.pkgName);
        parcel.writeString(this.verName);
        parcel.writeInt(this.verCode);
        parcel.writeString(this.sizeDesc);
        parcel.writeBoolean(this.isComplete);
        parcel.writeString(this.token);
        parcel.writeInt(this.state);
        parcel.writeInt(this.appBit);
    }

}
