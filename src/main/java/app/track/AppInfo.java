/*
 * Holds an app's package name, version name, label, version code and SDK level. The Builder sets
 * only the three strings, so versionCode and sdkLevel come out as 0 through it. The public setters
 * let TrackContext fill empty fields on an existing instance.
 */
package app.track;

public class AppInfo {
    /**
     * Shared sentinel with empty strings and zeros; equals is not overridden, so comparing against
     * it in TrackContext checks identity with this exact instance.
     */
    public static final AppInfo DEFAULT = new AppInfo();
    private String packageName = "";
    private String versionName = "";
    private String appName = "";
    private int versionCode;
    private int sdkLevel;

    public static class Builder {
        private String packageName;
        private String versionName;
        private String appName;
        private int versionCode = 0;
        private int sdkLevel;

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public AppInfo build() {
            return new AppInfo(this);
        }
    }

    private AppInfo() {
    }

    /**
     * Builder strings left unset become null here, unlike the empty-string defaults of the private
     * no-arg constructor.
     */
    private AppInfo(Builder b) {
        this.versionCode = b.versionCode;
        this.packageName = b.packageName;
        this.versionName = b.versionName;
        this.appName = b.appName;
        this.sdkLevel = b.sdkLevel;
    }

    public String getAppName() {
        return this.appName;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public int getSdkLevel() {
        return this.sdkLevel;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
