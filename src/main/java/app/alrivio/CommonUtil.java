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

/**
 * Static helpers for device properties, network state, settings flags and launching intents. The
 * class is never instantiated.
 */
public abstract class CommonUtil {
  public static boolean updateStarted;
  private static final boolean lightBaseOs;
  
  private static Charset charset = null;
  
  static {
    // The OS type is read once at class load. If the property read throws, lightBaseOs stays false
    // for the whole process.
    boolean bool = false;
    try {
      bool = "light_base".equals(SystemProperties.get("ro.oplus.os_type", ""));
    } catch (RuntimeException runtimeException) {
      AlriVioLog.error("get os_type error: " + runtimeException.getMessage());
    } 
    lightBaseOs = bool;
    charset = Charset.forName("UTF-8");
  }
  
  public static String getAndroidVersion() {
    return Build.VERSION.RELEASE;
  }
  
  // Maps the device brand to its code; unknown brands fall back to the OPPO code.
  public static String getBrandCode() {
    byte b = -1;
    String str = "2101";
    String str1 = Build.BRAND;
    AlriVioLog.debugTagged("CommonUtil", "Build.BRAND=" + str1);
    // The hash only narrows the candidates and equals() confirms the brand. A hash match with a
    // different string falls through the later cases and leaves b at -1.
    switch (str1.hashCode()) {
      default:
        b = -1;
        break;
      case 343319808:
        if (str1.equals("OnePlus")) {
          b = 1;
          break;
        } 
      case -934971466:
        if (str1.equals("realme")) {
          b = 0;
          break;
        } 
      case 2432928:
        if (str1.equals("OPPO")) {
          b = 2;
          break;
        } 
    } 
    // Here b is 0 for realme, which gives "4101", and 1 for OnePlus, which gives "2106". Anything
    // else keeps "2101".
    if (b != 0) {
      if (b != 1)
        return str; 
      str = "2106";
    } else {
      str = "4101";
    } 
    return str;
  }
  
  public static String getChipBrand() {
    try {
      return SystemProperties.get("ro.hardware");
    } catch (RuntimeException runtimeException) {
      AlriVioLog.error("getChipBrand error: " + runtimeException.getMessage());
      return "";
    } 
  }
  
  /**
   * Only a stored value of 1 enables the service. A missing setting is treated as disabled, not as
   * an error.
   */
  public static boolean isCtaUpdateServiceEnabled(Context paramContext) {
    try {
      ContentResolver contentResolver = paramContext.getContentResolver();
      if (Settings.System.getInt(contentResolver, "oplus_customize_cta_update_service") == 1)
        return true; 
      return false;
    } catch (android.provider.Settings.SettingNotFoundException settingNotFoundException) {
      AlriVioLog.errorTagged("CommonUtil", settingNotFoundException.getMessage());
      return false;
    } 
  }
  
  // 0 = no network, 1 = wifi, 2 = mobile, 4 = wimax, 5 = other
  public static int getNetworkType(Context paramContext) {
    // A null or unavailable active network gives 0.
    NetworkInfo networkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isAvailable())
      switch (networkInfo.getType()) {
        default:
          return 5;
        // These are the framework type constants: 6 is WiMAX and 1 is Wi-Fi. 0 and 2 to 5 are the
        // mobile variants, and all of them collapse to 2.
        case 6:
          return 4;
        case 1:
          return 1;
        case 0:
        case 2:
        case 3:
        case 4:
        case 5:
          return 2;
      }  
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
  
  /**
   * The oplusrom property is preferred, then opporom, then "V1.0.0". Newlines become spaces so the
   * result is a single line.
   */
  public static String getRomVersion() {
    String str1 = "V1.0.0";
    try {
      String str2 = SystemProperties.get("ro.build.version.oplusrom");
      if (TextUtils.isEmpty(str2))
        str2 = SystemProperties.get("ro.build.version.opporom"); 
      if (!TextUtils.isEmpty(str2))
        str1 = str2; 
      str2 = str1.replaceAll("\n", " ");
      str1 = str2;
    } catch (RuntimeException runtimeException) {
      AlriVioLog.error("getRomVersion error: " + runtimeException.getMessage());
      str1 = "V1.0.0";
    } 
    return str1;
  }
  
  public static boolean isAlriVioPermissionGranted(Context paramContext) {
    ContentResolver contentResolver = paramContext.getContentResolver();
    boolean bool = true;
    // The setting defaults to 1, so permission counts as granted until it is explicitly stored as
    // 0.
    if (SecureSettings.getInt(contentResolver, "key_alrivio_permission", 1) != 1)
      bool = false; 
    return bool;
  }
  
  public static long getPackageVersionCode(Context paramContext, String paramString) {
    // The result is -1 when the package is not installed. 128 is the GET_META_DATA flag.
    long l = -1L;
    try {
      PackageInfo packageInfo = paramContext.getPackageManager().getPackageInfo(paramString, 128);
      if (packageInfo != null)
        l = packageInfo.getLongVersionCode(); 
    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
      // package not installed
    } 
    return l;
  }
  
  public static boolean isCharging(Context paramContext) {
    boolean bool = false;
    if (paramContext == null)
      return false; 
    BatteryManager batteryManager = paramContext.<BatteryManager>getSystemService(BatteryManager.class);
    if (batteryManager != null && batteryManager.isCharging())
      bool = true; 
    return bool;
  }
  
  public static boolean isLargeScreen(Context paramContext) {
    PackageManager packageManager = paramContext.getPackageManager();
    boolean bool = packageManager.hasSystemFeature("oplus.feature.largescreen");
    AlriVioLog.debugTagged("CommonUtil", "isLargeScreen:" + bool);
    return bool;
  }
  
  public static boolean isLightBaseOs() {
    return lightBaseOs;
  }
  
  public static boolean isNetworkAvailable(Context paramContext) {
    int i = getNetworkType(paramContext);
    return (i != 0);
  }
  
  public static boolean isScreenOn(Context paramContext) {
    boolean bool = false;
    if (paramContext == null)
      return false; 
    PowerManager powerManager = (PowerManager)paramContext.getSystemService("power");
    if (powerManager != null && powerManager.isInteractive())
      bool = true; 
    return bool;
  }
  
  public static void openMailOrUrl(final Context context, String paramString1, String paramString2, String paramString3) {
    boolean activityStarted = false;
    Intent intent = new Intent();
    if (paramString1.startsWith("mailto")) {
      intent.setAction("android.intent.action.SENDTO");
      intent.putExtra("android.intent.extra.SUBJECT", paramString2);
      intent.putExtra("android.intent.extra.TEXT", paramString3);
    } else {
      intent.setAction("android.intent.action.VIEW");
    } 
    intent.setData(Uri.parse(paramString1));
    // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is required when the context is not an Activity.
    intent.addFlags(268435456);
    try {
      context.startActivity(intent);
      activityStarted = true;
    } catch (ActivityNotFoundException activityNotFoundException) {
      AlriVioLog.errorTagged("CommonUtil", "onClick: Actvity was not found for intent, " + intent.toString());
    }
    // No mail app handled the intent: show the app recovery list after a delay.
    if (!activityStarted && paramString1.startsWith("mailto"))
      (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
              try {
                Intent intent = new Intent("com.oplus.apprecover.APPRECOVER_DISPLAY_LIST");
                intent.putExtra("fromPkg", context.getPackageName());
                intent.addFlags(268435456);
                context.startActivity(intent);
                Toast.makeText(context, context.getString(R.string.toast_dynamic_prompt), 1).show();
              } catch (ActivityNotFoundException activityNotFoundException) {
                AlriVioLog.errorTagged("CommonUtil", "onClick: apprecover, " + activityNotFoundException.getMessage());
              } 
            }
          },  1000L); 
  }
  
  private static boolean startMarketActivity(Context paramContext, Uri paramUri, String paramString) {
    try {
      Intent intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      intent.addCategory("android.intent.category.DEFAULT");
      // An Activity starts the market for a result with request code 101. Other contexts need the
      // new-task flag instead.
      if (!(paramContext instanceof android.app.Activity))
        intent.addFlags(268435456); 
      intent.setPackage(paramString);
      intent.setData(paramUri);
      if (paramContext instanceof Activity) {
        ((Activity)paramContext).startActivityForResult(intent, 101);
      } else {
        paramContext.startActivity(intent);
      } 
      return true;
    } catch (Exception exception) {
      exception.printStackTrace();
      return false;
    } 
  }
  
  /**
   * The heytap market is tried first. A market is used only if its installed version code is at
   * least paramLong. The method returns false when neither qualifies.
   */
  public static boolean openAppMarket(Context paramContext, String paramString, long paramLong) {
    if (getPackageVersionCode(paramContext, "com.heytap.market") >= paramLong)
      return startMarketActivity(paramContext, Uri.parse(paramString), "com.heytap.market"); 
    if (getPackageVersionCode(paramContext, "com.oppo.market") >= paramLong)
      return startMarketActivity(paramContext, Uri.parse(paramString), "com.oppo.market"); 
    return false;
  }
  
  public static boolean setAlriVioPermission(Context paramContext, boolean paramBoolean) {
    ContentResolver contentResolver = paramContext.getContentResolver();
    SecureSettings.putInt(contentResolver, "key_alrivio_permission", paramBoolean ? 1 : 0);
    return true;
  }
  
  public static String sha256Hex(String paramString) {
    try {
      // The input is hashed as UTF-8 and the result is 64 lowercase hex characters. Any failure
      // yields "".
      return bytesToHex(MessageDigest.getInstance("SHA-256").digest(paramString.getBytes(charset)));
    } catch (Exception exception) {
      AlriVioLog.errorTagged("CommonUtil", exception.getMessage());
      return "";
    } 
  }
  
  public static void startUpdateService(Context paramContext, String paramString) {
    startUpdateServiceWithExtras(paramContext, paramString, null);
  }
  
  public static void startUpdateServiceWithExtras(Context paramContext, String paramString, Bundle paramBundle) {
    try {
      AlriVioLog.debugTagged("CommonUtil", "start update service");
      // The flag is set before the service starts and stays true even if startService throws.
      updateStarted = true;
      Intent intent = new Intent(paramString);
      if (paramBundle != null)
        intent.putExtra("data", paramBundle); 
      intent.setClass(paramContext, NetworkService.class);
      paramContext.startService(intent);
    } catch (Exception exception) {
      AlriVioLog.errorTagged("CommonUtil", exception.getMessage());
      return;
    } 
  }
  
  private static String bytesToHex(byte[] paramArrayOfbyte) {
    // Each byte becomes two lowercase hex digits, high nibble first. For example, 0x3A becomes
    // "3a".
    StringBuffer stringBuffer = new StringBuffer(paramArrayOfbyte.length * 2);
    for (byte b = 0; b < paramArrayOfbyte.length; b++) {
      stringBuffer.append(Character.forDigit((paramArrayOfbyte[b] & 0xF0) >> 4, 16));
      stringBuffer.append(Character.forDigit(paramArrayOfbyte[b] & 0xF, 16));
    } 
    return stringBuffer.toString();
  }
}
