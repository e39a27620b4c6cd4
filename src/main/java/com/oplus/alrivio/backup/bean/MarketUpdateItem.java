/*
 * Describes one app offered as an update (names, version code and name, size text, region and
 * appBit) and carries it between processes as a Parcelable. All seven fields come from the
 * constructor with no defaults applied. The Parcel constructor reads them back in the same order
 * writeToParcel writes them.
 */
package com.oplus.alrivio.backup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MarketUpdateItem implements Parcelable {

    /**
     * The platform finds this static field by name when unmarshalling, so its name and modifiers
     * must not change.
     */
    public static final Creator<MarketUpdateItem> CREATOR = new Creator<MarketUpdateItem>() {
        public MarketUpdateItem createFromParcel(Parcel parcel) {
            return new MarketUpdateItem(parcel);
        }

        public MarketUpdateItem[] newArray(int size) {
            return new MarketUpdateItem[size];
        }
    };

    private String appName;
    private String pkgName; // 应用包名
    private String verName; // 版本名
    private int verCode; // 版本号
    private String sizeDesc; // 大小描述
    private String region;
    private int appBit;

    public MarketUpdateItem(String appName, String pkgName, String verName, int verCode, String sizeDesc, String region, int appBit) {
        this.appName = appName;
        this.pkgName = pkgName;
        this.verName = verName;
        this.verCode = verCode;
        this.sizeDesc = sizeDesc;
        this.region = region;
        this.appBit = appBit;
    }

    /**
     * Mirrors writeToParcel: five strings and two ints are read in field order. A new field must
     * go at the same position in both methods, or every later value is misread.
     */
    protected MarketUpdateItem(Parcel parcel) {
        this.appName = parcel.readString();
        this.pkgName = parcel.readString();
        this.verName = parcel.readString();
        this.verCode = parcel.readInt();
        this.sizeDesc = parcel.readString();
        this.region = parcel.readString();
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

    public String getRegion() {
        return this.region;
    }

    public String getSizeDesc() {
        return this.sizeDesc;
    }

    public int getVerCode() {
        return this.verCode;
    }

    public String getVerName() {
        return this.verName;
    }

    public void setAppBit(int appBit) {
        this.appBit = appBit;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSizeDesc(String sizeDesc) {
        this.sizeDesc = sizeDesc;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    /**
     * Prints only pkgName, verName and appBit, for example pkgName=x, verName=1.0, appBit=0.
     * Region, size and version code are left out of logs.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("pkgName=");
        sb.append(this.pkgName);
        sb.append(", verName=");
        sb.append(this.verName);
        sb.append(", appBit=");
        sb.append(this.appBit);
        return sb.toString();
    }

    /**
     * The flags argument is ignored. Strings may be null, since Parcel.writeString accepts null
     * and readString gives it back.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.appName);
        parcel.writeString(this.pkgName);
        parcel.writeString(this.verName);
        parcel.writeInt(this.verCode);
        parcel.writeString(this.sizeDesc);
        parcel.writeString(this.region);
        parcel.writeInt(this.appBit);
    }

}
