/*
 * Defines content URIs under one provider authority, each built by appending a table path segment
 * to baseUri. The fields are static finals set in textual order during class initialization, so
 * baseUri must stay declared before every field that appends to it, or those would read null.
 */
package app.alrivio;

import android.net.Uri;

public abstract class ProviderUris {
  public static final Uri baseUri = Uri.parse("content://com.oplus.alrivio");
  
  public static final Uri qualityUri = Uri.withAppendedPath(baseUri, "oplus_quality");
  
  public static final Uri updateInfoUri = Uri.withAppendedPath(baseUri, "oplus_updateinfo");
  
  public static final Uri compatibilityUri = Uri.withAppendedPath(baseUri, "oplus_compability");
  
  public static final Uri abnormalUri = Uri.withAppendedPath(baseUri, "oplus_abnormal");
  
  public static final Uri notifyUri = Uri.withAppendedPath(baseUri, "oplus_notify");
  
  public static final Uri commonQualityUri = Uri.withAppendedPath(baseUri, "oplus_common_quality");
  
  public static final Uri rateConfigUri = Uri.withAppendedPath(baseUri, "oplus_rate_config");
  
  public static final Uri featureSwitchUri = Uri.withAppendedPath(baseUri, "oplus_feature_switch");
  
  public static final Uri memoryUri = Uri.withAppendedPath(baseUri, "oplus_memory");
  
  /**
   * The segment starts with a digit but is still a plain path segment appended to baseUri.
   */
  public static final Uri bit32AppUri = Uri.withAppendedPath(baseUri, "oplus_32_bit_app");
  
  public static final Uri faultDataUri = Uri.withAppendedPath(baseUri, "oplus_fault_data");
}
