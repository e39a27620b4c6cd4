/*
 * Describes one installed package and asks AppUtils whether its pair of CPU ABIs is supported.
 */
package app.faultdata;

import app.dialog.AppUtils;

/**
 * Plain holder: packageName, versionCode and versionName come from the constructor; the ABIs and
 * label stay null until their setters are called.
 */
public class InstalledPackage {
   private String primaryCpuAbi;
   private String secondaryCpuAbi;
   /**
    * versionName, versionCode and packageName are public and can be changed directly; the ABIs and
    * label change only through setters.
    */
   public String versionName;
   private String label;
   public int versionCode;
   public String packageName;

   public InstalledPackage(String packageName, int versionCode, String versionName) {
      this.packageName = packageName;
      this.versionCode = versionCode;
      this.versionName = versionName;
   }

   public String getPrimaryCpuAbi() {
      return this.primaryCpuAbi;
   }

   public String getSecondaryCpuAbi() {
      return this.secondaryCpuAbi;
   }

   public String getLabel() {
      return this.label;
   }

   /**
    * Passes the primary and secondary ABI to AppUtils.isSupportedAbi, so call it only after both
    * setters have run.
    */
   public boolean isBitApp() {
      return AppUtils.isSupportedAbi(this.primaryCpuAbi, this.secondaryCpuAbi);
   }

   /**
    * Either ABI stays null until its setter runs, and isBitApp passes that null on.
    */
   public void setPrimaryCpuAbi(String primaryCpuAbi) {
      this.primaryCpuAbi = primaryCpuAbi;
   }

   public void setSecondaryCpuAbi(String secondaryCpuAbi) {
      this.secondaryCpuAbi = secondaryCpuAbi;
   }

   public void setLabel(String label) {
      this.label = label;
   }
}
