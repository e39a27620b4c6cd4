package app.faultdata;

import app.dialog.AppUtils;

/**
 * Plain holder: text, level and extra come from the constructor; code, detail and label stay null
 * until their setters are called.
 */
public class TrackingItem {
   private String code;
   private String detail;
   public String extra;
   private String label;
   public int level;
   public String text;

   public TrackingItem(String text, int level, String extra) {
      this.text = text;
      this.level = level;
      this.extra = extra;
   }

   public String getCode() {
      return this.code;
   }

   public String getDetail() {
      return this.detail;
   }

   public String getLabel() {
      return this.label;
   }

   /**
    * Passes code and detail (the primary and secondary ABI) to AppUtils.isSupportedAbi, so call it
    * only after both setters have run.
    */
   public boolean isMatch() {
      return AppUtils.isSupportedAbi(this.code, this.detail);
   }

   public void setCode(String code) {
      this.code = code;
   }

   public void setDetail(String detail) {
      this.detail = detail;
   }

   public void setLabel(String label) {
      this.label = label;
   }
}
