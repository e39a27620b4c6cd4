/*
 * Carries one notification's texts and its posting id between components as a Parcelable. The four
 * identifying values come in through the constructor, and only the id can change later. Title,
 * content and the two button labels are filled in by setters. The parcel constructor must read the
 * fields in exactly the order writeToParcel writes them, because values in a Parcel have no names.
 */
package com.oplus.thirdkit.notify;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a guide's notification shows (title, text, button labels) and the id it is posted under,
 * kept per guide method, package and version.
 */
public class NotifyInfo implements Parcelable {
    private String business;
    private String packageName;
    private int versionCode;
    private int notifyId;
    private String title;
    private String content;
    private CharSequence positiveText;
    private CharSequence ignoreText;

    public NotifyInfo(String business, String packageName, int versionCode, int notifyId) {
        this.business = business;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.notifyId = notifyId;
    }

    /**
     * Rebuilds an instance from a parcel; the two labels come back as plain Strings.
     */
    protected NotifyInfo(Parcel in) {
        business = in.readString();
        packageName = in.readString();
        versionCode = in.readInt();
        notifyId = in.readInt();
        title = in.readString();
        content = in.readString();
        positiveText = in.readString();
        ignoreText = in.readString();
    }

    /**
     * Lets the platform create single instances and arrays of them when unparcelling.
     */
    public static final Creator<NotifyInfo> CREATOR = new Creator<NotifyInfo>() {
        @Override
        public NotifyInfo createFromParcel(Parcel in) {
            return new NotifyInfo(in);
        }

        @Override
        public NotifyInfo[] newArray(int size) {
            return new NotifyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(business);
        dest.writeString(packageName);
        dest.writeInt(versionCode);
        dest.writeInt(notifyId);
        dest.writeString(title);
        dest.writeString(content);
        // Only the characters of each label are written, so any styling spans are lost; a null
        // label stays null.
        dest.writeString(positiveText == null ? null : positiveText.toString());
        dest.writeString(ignoreText == null ? null : ignoreText.toString());
    }

    public String getBusiness() {
        return business;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Any CharSequence is stored as its String text, and null stays null.
     */
    public void setTitle(CharSequence title) {
        this.title = title == null ? null : title.toString();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CharSequence getPositiveText() {
        return positiveText;
    }

    public void setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText;
    }

    public CharSequence getIgnoreText() {
        return ignoreText;
    }

    public void setIgnoreText(CharSequence ignoreText) {
        this.ignoreText = ignoreText;
    }
}
