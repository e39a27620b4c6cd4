/*
 * Parcelable app entry, so lists of it can cross binder calls. The short constructor sets only the
 * package and version, and the full one adds the market's name and size. The Parcel constructor
 * reads the four fields back in the order writeToParcel wrote them.
 */
package com.oplus.thirdkit.faultscan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app with a fault: its name, package, version and download size as the market gives them.
 */
public class FaultDataBean implements Parcelable {
    private String appName;
    private String pkgName;
    private int verCode;
    private String sizeDesc;

    /**
     * appName and sizeDesc stay null here.
     */
    public FaultDataBean(String pkgName, int verCode) {
        this.pkgName = pkgName;
        this.verCode = verCode;
    }

    public FaultDataBean(String appName, String pkgName, int verCode, String sizeDesc) {
        this(pkgName, verCode);
        this.appName = appName;
        this.sizeDesc = sizeDesc;
    }

    protected FaultDataBean(Parcel in) {
        // Java evaluates the arguments left to right, so they are read as appName, pkgName,
        // verCode, sizeDesc, matching writeToParcel.
        this(in.readString(), in.readString(), in.readInt(), in.readString());
    }

    public static final Creator<FaultDataBean> CREATOR = new Creator<FaultDataBean>() {
        @Override
        public FaultDataBean createFromParcel(Parcel in) {
            return new FaultDataBean(in);
        }

        @Override
        public FaultDataBean[] newArray(int size) {
            return new FaultDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order needs the same change in the Parcel constructor.
        dest.writeString(appName);
        dest.writeString(pkgName);
        dest.writeInt(verCode);
        dest.writeString(sizeDesc);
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
