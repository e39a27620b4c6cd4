/*
 * Gathers static device and app helpers: reading system properties and settings, classifying the
 * active network, checking battery, screen and package state, launching mail, browser and market
 * activities, hashing text, and starting the update service. Static initialization reads the OS
 * type once into lightBaseOs and fixes the UTF-8 charset that sha256Hex uses. The property readers
 * catch RuntimeException and fall back to an empty string or a default version instead of passing
 * the exception on. startUpdateServiceWithExtras sets updateStarted to true on every attempt, and
 * nothing in this class sets it back.
 */
package app.alrivio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import app.settings.SettingsHelper.SecureSettings;

import com.oplus.alrivio.R;
import com.oplus.alrivio.faulthelper.network.NetworkService;
import com.oplus.wrapper.os.SystemProperties;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public abstract class CommonUtil {
  /**
   * Set to true before the service start is tried, so it stays true even when the start throws.
   */
  public static boolean updateStarted;
  private static final boolean lightBaseOs;
  
  private static Charset charset = null;
  
  static {
    // If the property read throws, the OS is treated as not light-base.
    boolean isLightBase = false;
    try {
      isLightBase = "light_base".equals(SystemProperties.get("ro.oplus.os_type", ""));
    } catch (RuntimeException runtimeException) {
      AlriVioLog.error("get os_type error: " + runtimeException.getMessage());
    } 
    // Assigned once after the try, so the final field gets exactly one value on every path.
    lightBaseOs = isLightBase;
    charset = Charset.forName("UTF-8");
  }
  
  public static String getAndroidVersion() {
    return Build.VERSION.RELEASE;
  }
  
  // Maps the device brand to its code; unknown brands fall back to the OPPO code.
  public static String getBrandCode() {
    String brand = Build.BRAND;
    AlriVioLog.debugTagged("CommonUtil", "Build.BRAND=" + brand);
    // A String switch compares exact, case-sensitive values, so a brand that differs only in case
    // gets the default code.
    switch (brand) {
      case "OnePlus":
        return "2106";
      case "realme":
        return "4101";
      default:
        return "2101";
    } 
  }
  
  public static String getChipBrand() {
    try {
      // Unlike getProductName, this passes no default value; only a thrown RuntimeException
      // produces the empty string here.
      return SystemProperties.get("ro.hardware");
    } catch (RuntimeException runtimeException) {
      AlriVioLog.error("getChipBrand error: " + runtimeException.getMessage());
      return "";
    } 
  }
  
  public static boolean isCtaUpdateServiceEnabled(Context context) {
    try {
      ContentResolver contentResolver = context.getContentResolver();
      // getInt without a default throws SettingNotFoundException when the key is absent, and that
      // is caught to return false; any stored value other than 1 also gives false.
      return Settings.System.getInt(contentResolver, "oplus_customize_cta_update_service") == 1;
    } catch (Settings.SettingNotFoundException settingNotFoundException) {
      AlriVioLog.errorTagged("CommonUtil", settingNotFoundException.getMessage());
      return false;
    } 
  }
  
  // 0 = no network, 1 = wifi, 2 = mobile, 4 = wimax, 5 = other
  public static int getNetworkType(Context context) {
    // getActiveNetworkInfo returns null when there is no default network, which falls through to
    // the result 0.
    NetworkInfo networkInfo = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isAvailable())
      switch (networkInfo.getType()) {
        // The default is listed first, but Java matches cases regardless of order, so only types
        // not named below return 5.
        default:
          return 5;
        // The mobile variants all collapse to 2.
        case ConnectivityManager.TYPE_WIMAX:
          return 4;
        case ConnectivityManager.TYPE_WIFI:
          return 1;
        case ConnectivityManager.TYPE_MOBILE:
        case ConnectivityManager.TYPE_MOBILE_MMS:
        case ConnectivityManager.TYPE_MOBILE_SUPL:
        case ConnectivityManager.TYPE_MOBILE_DUN:
        case ConnectivityManager.TYPE_MOBILE_HIPRI:
          return 2;
      }  
    // Also reached when a network is active but reports itself unavailable.
    return 0;
  }
  
  public static String getProductName() {
    try {
      return SystemProperties.get("ro.product.name", "");
    } catch (RuntimeException runtimeException) {
      AlriVioLog.error("getProductName error: " + runtimeException.getMessage());
      return "";
    } 
  }
  
  public static String getRomVersion() {
    String romVersion = "V1.0.0";
    try {
      // The newer property is tried first and the older one only when the first is empty. If both
      // are empty, V1.0.0 remains.
      String property = SystemProperties.get("ro.build.version.oplusrom");
      if (TextUtils.isEmpty(property))
        property = SystemProperties.get("ro.build.version.opporom"); 
      if (!TextUtils.isEmpty(property))
        romVersion = property; 
      // Newlines become spaces so the version stays on one line, e.g. "A\nB" becomes "A B".
      romVersion = romVersion.replaceAll("\n", " ");
    } catch (RuntimeException runtimeException) {
      AlriVioLog.error("getRomVersion error: " + runtimeException.getMessage());
      romVersion = "V1.0.0";
    } 
    return romVersion;
  }
  
  public static boolean isAlriVioPermissionGranted(Context context) {
    ContentResolver contentResolver = context.getContentResolver();
    // Defaults to 1, so the permission counts as granted until setAlriVioPermission stores a 0.
    return SecureSettings.getInt(contentResolver, "key_alrivio_permission", 1) == 1;
  }
  
  public static long getPackageVersionCode(Context context, String packageName) {
    // The result is -1 when the package is not installed.
    long versionCode = -1L;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
      if (packageInfo != null)
        versionCode = packageInfo.getLongVersionCode(); 
    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
      // package not installed
    } 
    return versionCode;
  }
  
  public static boolean isCharging(Context context) {
    if (context == null)
      return false; 
    BatteryManager batteryManager = context.getSystemService(BatteryManager.class);
    // Returns false when either the context or the battery service is missing.
    return batteryManager != null && batteryManager.isCharging();
  }
  
  public static boolean isLargeScreen(Context context) {
    PackageManager packageManager = context.getPackageManager();
    boolean largeScreen = packageManager.hasSystemFeature("oplus.feature.largescreen");
    AlriVioLog.debugTagged("CommonUtil", "isLargeScreen:" + largeScreen);
    return largeScreen;
  }
  
  public static boolean isLightBaseOs() {
    return lightBaseOs;
  }
  
  public static boolean isNetworkAvailable(Context context) {
    // Any type other than 0 counts as available, including the catch-all 5.
    return getNetworkType(context) != 0;
  }
  
  public static boolean isScreenOn(Context context) {
    if (context == null)
      return false; 
    PowerManager powerManager = context.getSystemService(PowerManager.class);
    return powerManager != null && powerManager.isInteractive();
  }
  
  public static void openMailOrUrl(final Context context, String url, String subject, String text) {
    boolean activityStarted = false;
    Intent intent = new Intent();
    // Only mailto URLs get SENDTO with a subject and text; other URLs open with VIEW and the
    // subject and text are dropped.
    if (url.startsWith("mailto")) {
      intent.setAction("android.intent.action.SENDTO");
      intent.putExtra("android.intent.extra.SUBJECT", subject);
      intent.putExtra("android.intent.extra.TEXT", text);
    } else {
      intent.setAction("android.intent.action.VIEW");
    } 
    intent.setData(Uri.parse(url));
    // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
      // Set only after startActivity returns, so it stays false when no activity matched.
      activityStarted = true;
    } catch (ActivityNotFoundException activityNotFoundException) {
      AlriVioLog.errorTagged("CommonUtil", "onClick: Actvity was not found for intent, " + intent.toString());
    }
    // No mail app handled the intent: show the app recovery list after a delay.
    if (!activityStarted && url.startsWith("mailto"))
      new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              try {
                // If the recovery list activity is missing, startActivity throws before the toast
                // line, so no toast is shown.
                Intent intent = new Intent("com.oplus.apprecover.APPRECOVER_DISPLAY_LIST");
                intent.putExtra("fromPkg", context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Toast.makeText(context, context.getString(R.string.toast_dynamic_prompt), Toast.LENGTH_LONG).show();
              } catch (ActivityNotFoundException activityNotFoundException) {
                AlriVioLog.errorTagged("CommonUtil", "onClick: apprecover, " + activityNotFoundException.getMessage());
              } 
            }
          },  1000L); 
  }
  
  private static boolean startMarketActivity(Context context, Uri uri, String marketPackage) {
    try {
      Intent intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      intent.addCategory("android.intent.category.DEFAULT");
      // An Activity caller gets startActivityForResult with request code 101, while any other
      // context needs FLAG_ACTIVITY_NEW_TASK and a plain startActivity.
      if (!(context instanceof Activity))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
      intent.setPackage(marketPackage);
      intent.setData(uri);
      if (context instanceof Activity) {
        ((Activity)context).startActivityForResult(intent, 101);
      } else {
        context.startActivity(intent);
      } 
      return true;
    } catch (Exception exception) {
      exception.printStackTrace();
      return false;
    } 
  }
  
  /**
   * The heytap market is tried first. A market is used only if its installed version code is at
   * least minVersionCode. The method returns false when neither qualifies.
   */
  public static boolean openAppMarket(Context context, String uri, long minVersionCode) {
    // With minVersionCode 5000, an uninstalled first market gives -1, which is below 5000, so the
    // second market is checked next. A minVersionCode of -1 or less lets the first market pass
    // even when it is not installed.
    if (getPackageVersionCode(context, "com.heytap.market") >= minVersionCode)
      return startMarketActivity(context, Uri.parse(uri), "com.heytap.market"); 
    if (getPackageVersionCode(context, "com.oppo.market") >= minVersionCode)
      return startMarketActivity(context, Uri.parse(uri), "com.oppo.market"); 
    return false;
  }
  
  public static boolean setAlriVioPermission(Context context, boolean granted) {
    ContentResolver contentResolver = context.getContentResolver();
    // Stores 1 for granted and 0 for denied, matching what isAlriVioPermissionGranted reads, and
    // returns true whatever the store outcome.
    SecureSettings.putInt(contentResolver, "key_alrivio_permission", granted ? 1 : 0);
    return true;
  }
  
  public static String sha256Hex(String text) {
    try {
      // Hashes the UTF-8 bytes and turns the 32-byte digest into 64 lowercase hex characters. Any
      // failure, including a null text, returns an empty string.
      return bytesToHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(charset)));
    } catch (Exception exception) {
      AlriVioLog.errorTagged("CommonUtil", exception.getMessage());
      return "";
    } 
  }
  
  public static void startUpdateService(Context context, String action) {
    startUpdateServiceWithExtras(context, action, null);
  }
  
  public static void startUpdateServiceWithExtras(Context context, String action, Bundle extras) {
    try {
      AlriVioLog.debugTagged("CommonUtil", "start update service");
      updateStarted = true;
      Intent intent = new Intent(action);
      // The extras go in as one nested Bundle under the "data" key and are not merged into the
      // intent's own extras.
      if (extras != null)
        intent.putExtra("data", extras); 
      // setClass makes the intent explicit, and the given action string stays on it.
      intent.setClass(context, NetworkService.class);
      context.startService(intent);
    } catch (Exception exception) {
      // Any failure is logged and swallowed, which leaves updateStarted true.
      AlriVioLog.errorTagged("CommonUtil", exception.getMessage());
      return;
    } 
  }
  
  private static String bytesToHex(byte[] bytes) {
    StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
    for (byte b : bytes) {
      // The high nibble comes first. Masking before the shift drops the sign extension: byte 0xAB
      // (-85) masks to 0xA0 and shifts to 10, giving 'a', then 0xB gives 'b'.
      stringBuffer.append(Character.forDigit((b & 0xF0) >> 4, 16));
      stringBuffer.append(Character.forDigit(b & 0xF, 16));
    } 
    return stringBuffer.toString();
  }
}
