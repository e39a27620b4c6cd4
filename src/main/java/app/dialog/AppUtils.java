/*
 * Static helpers for the dialog code that read and write small values in the private preference
 * files "sp_data" and "sp_ignore", read system properties and settings, and build a JSON request
 * for one package's remote update item. trackStart, getDataUpdateTime, getSpeedData, isFeatureOn
 * and saveData all use "sp_data", so a key written by saveData is what those getters later read.
 * saveIgnoreRecord and getIgnoreRecord form their own pair on "sp_ignore". Other helpers fire
 * intents to open a store page or to ask a system service to clear an app's memory. Many methods
 * log and return a default value when the context is null.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.oplus.alrivio.backup.bean.ClientMeta;
import com.oplus.alrivio.backup.bean.MarketUpdateItem;
import com.oplus.alrivio.backup.bean.UpdateWrapReq;
import com.oplus.alrivio.backup.bean.UpgradeReq;
import com.oplus.alrivio.faulthelper.bean.AppQualityInfo;
import com.oplus.thirdkit.network.NetworkDataManager;
import com.oplus.wrapper.dalvik.system.VMRuntime;
import com.oplus.wrapper.os.SystemProperties;
import com.support.appcompat.R;

import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.quality.PackageUtil;
import app.settings.SettingsHelper;

/**
 * Declared abstract and holds only static members, so it is used without instances.
 */
public abstract class AppUtils {
    /**
     * Logs a "start" event with the current version code on every call. It logs an "upGrade" event
     * only when that code differs from the one stored under the key "packageName" in "sp_data",
     * and then stores the new code, so the upgrade event fires once per version change. On a first
     * run the default 0 differs from any real code, so version 120 logs an upgrade from 0.
     */
    public static void trackStart(Context context) {
        if (context == null) {
            AlriVioLog.infoTagged("Utils", "trackStart: context null");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("sp_data", Context.MODE_PRIVATE);
        if (sp == null) {
            AlriVioLog.infoTagged("Utils", "trackStart: null");
            return;
        }
        int lastVcode = sp.getInt("packageName", 0);
        PackageInfo localPkgInfo = PackageUtil.getPackageInfo(context, context.getPackageName());
        StatisticsManager.getInstance(context).trackEvent("start",
                String.valueOf(localPkgInfo.versionCode), "na", "upgrade");
        if (lastVcode != localPkgInfo.versionCode) {
            StatisticsManager.getInstance(context).trackEvent("upGrade",
                    String.valueOf(localPkgInfo.versionCode), String.valueOf(lastVcode), "upgrade");
            // commit writes synchronously, so the stored code is saved before the method returns.
            sp.edit().putInt("packageName", localPkgInfo.versionCode).commit();
            AlriVioLog.debugTagged("Utils", "trackStart: nowCode = "
                    + localPkgInfo.versionCode + " oldCode = " + lastVcode);
        }
    }

    /**
     * Cuts the text at the first full-width opening parenthesis (U+FF08), so "Name（Lite）" gives
     * "Name". A value that starts with the bracket gives an empty string, and one without it is
     * returned unchanged.
     */
    public static String removeBracketSuffix(String val) {
        if (val.contains("（")) {
            String[] splitVal = val.split("（");
            return splitVal[0];
        }
        return val;
    }

    /**
     * Returns the platform release string, such as "12", or "0" when it is empty or reading it
     * throws; getThemeStyle compares this text exactly.
     */
    public static String getOsVersion() {
        try {
            String sysVer = Build.VERSION.RELEASE;
            if (!TextUtils.isEmpty(sysVer)) {
                return sysVer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Maps the record's data type to a code: the three crash/OTA types give 2, 3 and 4, and
     * "qualityCenter" gives 5 only when its compatibility data is 0. A null record, an empty type
     * or any other type gives -1. isNormalDataType treats 2, 3 and 4 as the non-normal codes.
     */
    public static int getDataTypeCode(AppQualityInfo appQualityInfo) {
        if (appQualityInfo == null) {
            return -1;
        }
        String dataType = appQualityInfo.getDataType();
        if (TextUtils.isEmpty(dataType)) {
            return -1;
        }
        if (dataType.equals("compabilityCrash")) {
            return 2;
        }
        if (dataType.equals("compabilityOta")) {
            return 3;
        }
        if (dataType.equals("compabilityCrashOta")) {
            return 4;
        }
        return (dataType.equals("qualityCenter") && appQualityInfo.getCompabilityData() == 0) ? 5 : -1;
    }

    /**
     * 0 is returned alike for a null context, a missing file or a value that was never saved.
     */
    public static Long getDataUpdateTime(Context context) {
        Long updateTime = 0L;
        if (context == null) {
            AlriVioLog.errorTagged("Utils", "getSpeedList context error");
            return updateTime;
        }
        SharedPreferences sp = context.getSharedPreferences("sp_data", Context.MODE_PRIVATE);
        if (sp == null) {
            return updateTime;
        }
        return sp.getLong("dataUpdateTime", 0L);
    }

    /**
     * A stored int above 0 under the key counts as ignored. An absent key reads as 0, so saving 0
     * or a negative value through saveIgnoreRecord turns the record off again.
     */
    public static boolean getIgnoreRecord(Context context, String val) {
        boolean result = false;
        if (context == null) {
            AlriVioLog.errorTagged("Utils", "getIgnoreRecord: context null");
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("sp_ignore", Context.MODE_PRIVATE);
        if (sp == null) {
            AlriVioLog.debugTagged("Utils", "getIgnoreRecord: null");
            return false;
        }
        int state = sp.getInt(val, 0);
        AlriVioLog.debugTagged("Utils", "getIgnoreRecord: " + val + " = " + state);
        if (state > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Falls back to false when the property is unset or reading it throws.
     */
    public static boolean getLogSwitch() {
        boolean panicValue;
        try {
            panicValue = SystemProperties.getBoolean("persist.sys.assert.panic", false);
        } catch (RuntimeException e) {
            AlriVioLog.error("getLogSwitch error " + e.getMessage());
            panicValue = false;
        }
        return panicValue;
    }

    /**
     * Returns the remote item's app-bit value as text, or an empty string when no item comes back.
     */
    public static String getRemoteAppBit(Context context, String pkgName, int verCode) {
        MarketUpdateItem marketUpdateItem = requestMarketItem(context, pkgName, verCode);
        return marketUpdateItem != null ? String.valueOf(marketUpdateItem.getAppBit()) : "";
    }

    /**
     * Wraps a single UpgradeReq in a list, serializes it through buildRequestBody, hands it to the
     * network fetcher and takes the first element of the returned list. A null or empty result
     * gives null, which each caller turns into its own default ("" or -1). With a null context the
     * body is an empty string, but the fetch is still made.
     */
    private static MarketUpdateItem requestMarketItem(Context context, String pkgName, int verCode) {
        List updateList = new ArrayList();
        updateList.add(new UpgradeReq(pkgName, verCode));
        String beanStr = buildRequestBody(context, updateList);
        AlriVioLog.debugTagged("Utils", "requestBeanStr: " + beanStr);
        List marketUpdateList = (List) NetworkDataManager.getInstance().fetchData(4, null, beanStr, null);
        MarketUpdateItem item = null;
        if (marketUpdateList != null && marketUpdateList.size() > 0) {
            try {
                item = (MarketUpdateItem) marketUpdateList.get(0);
            } catch (NumberFormatException e) {
                AlriVioLog.errorTagged("Utils", "getRemoteAppBit: " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * Returns -1 when no remote item comes back.
     */
    public static int getRemoteVerCode(Context context, String pkgName, int verCode) {
        MarketUpdateItem marketUpdateItem = requestMarketItem(context, pkgName, verCode);
        return marketUpdateItem != null ? marketUpdateItem.getVerCode() : -1;
    }

    /**
     * Keeps "0" when the property is absent or reading it throws.
     */
    public static String getRomOsVersion() {
        String get = "0";
        try {
            get = SystemProperties.get("ro.build.version.oplusrom", "0");
        } catch (RuntimeException e) {
            AlriVioLog.error("getRomOsVersion error: " + e.getMessage());
        }
        return get;
    }

    /**
     * Returns the "speedData" string from "sp_data", or an empty string when the context, file or
     * value is missing.
     */
    public static String getSpeedData(Context context) {
        if (context == null) {
            AlriVioLog.debugOnly("getSpeedList context error");
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("sp_data", Context.MODE_PRIVATE);
        if (sp == null) {
            return "";
        }
        return sp.getString("speedData", "");
    }

    /**
     * Picks the green theme only when the release string is exactly "12"; "12.1" or the fallback
     * "0" select the main theme.
     */
    public static int getThemeStyle() {
        return getOsVersion().equals("12") ?
                R.style.Theme_COUI_Green : R.style.Theme_COUI_Main;
    }

    /**
     * Builds client metadata from the product name, the SDK level, the first configured locale's
     * country and language, and the brand code, with an empty market version. It wraps that
     * metadata with the given request list and serializes the whole to JSON with Gson. A null
     * context gives an empty string instead of JSON.
     */
    public static String buildRequestBody(Context context, List updateReqList) {
        if (context == null) {
            return "";
        }
        String productName = CommonUtil.getProductName();
        int apiLevel = Build.VERSION.SDK_INT;
        String country = "";
        String language = "";
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (locale != null) {
            country = locale.getCountry();
            language = locale.getLanguage();
        }
        String brandCode = CommonUtil.getBrandCode();
        String marketVersion = "";
        ClientMeta clientMeta = new ClientMeta(productName, apiLevel, country, language, brandCode, marketVersion);
        UpdateWrapReq wrapperReq = new UpdateWrapReq(clientMeta, updateReqList);
        return new Gson().toJson(wrapperReq);
    }

    public static int getUserId() {
        // Android gives each user a range of 100000 UIDs, so dividing the process UID gives the
        // user number: UID 1010123 gives user 10 and UID 10123 gives user 0.
        return android.os.Process.myUid() / 100000;
    }

    /**
     * Resolves the given ABI names to instruction sets; with no 64-bit name it uses the device's
     * first supported ABI. The result is true only when exactly one set was resolved and
     * isCompatibleAbi accepts it, so passing both names gives false. An IllegalArgumentException
     * leaves the array null, which also gives false.
     */
    public static boolean isSupportedAbi(String bit64name, String bit32name) {
        String[] instructionSets = null;
        try {
            if (!TextUtils.isEmpty(bit64name)) {
                if (!TextUtils.isEmpty(bit32name)) {
                    String s1 = VMRuntime.getInstructionSet(bit64name);
                    String s2 = VMRuntime.getInstructionSet(bit32name);
                    instructionSets = new String[]{s1, s2};
                } else {
                    instructionSets = new String[]{VMRuntime.getInstructionSet(bit64name)};
                }
            } else {
                instructionSets = new String[]{VMRuntime.getInstructionSet(Build.SUPPORTED_ABIS[0])};
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e("Utils", "IllegalArgumentException:" + illegalArgumentException.getMessage());
        }
        if (instructionSets == null) {
            return false;
        }
        return instructionSets.length == 1 ? isCompatibleAbi(instructionSets[0]) : false;
    }

    /**
     * The names are compared exactly, so "arm64" and "x86_64" do not match; only "arm", "x86" and
     * "mips" do.
     */
    private static boolean isCompatibleAbi(String arch) {
        return "arm".equals(arch) || "x86".equals(arch) || "mips".equals(arch);
    }

    /**
     * Returns true when either the secure "user_setup_complete" value or the global
     * "device_provisioned" value is not 1. A missing setting reads as 0 here, so it counts as not
     * provisioned.
     */
    public static boolean isDeviceNotProvisioned(Context context) {
        boolean result = false;
        if (context == null) {
            return false;
        }
        if (Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0) != 1 ||
                Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0) != 1) {
            result = true;
        }
        return result;
    }

    public static boolean isChineseLocale() {
        // True only for language "zh" together with country "CN" in the default locale; "zh" with
        // "TW" gives false.
        String language = Locale.getDefault().getLanguage();
        String county = Locale.getDefault().getCountry();
        return "zh".equals(language) && "CN".equals(county);
    }

    /**
     * Checks three gates in order: the device must be set up, the secure "key_alrivio_permission"
     * value must be 1, and the "featureSwitch" int in "sp_data" must be 1. Both stored values
     * default to 1 when absent, so the feature counts as on until something stores another value,
     * for example saveData with "featureSwitch" and 0.
     */
    public static boolean isFeatureOn(Context context) {
        boolean result = false;
        if (context == null) {
            AlriVioLog.debugOnly("isFeatureOn context error");
            return false;
        }
        if (!isUserSetup(context)) {
            AlriVioLog.info("isUserSetup: false");
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            AlriVioLog.info("getContentResolver null");
            return false;
        }
        int featureState = SettingsHelper.SecureSettings.getInt(resolver, "key_alrivio_permission", 1);
        if (featureState != 1) {
            AlriVioLog.info("isSwitch key: false");
            return false;
        }
        String switchData = "featureSwitch";
        SharedPreferences sp = context.getSharedPreferences("sp_data", Context.MODE_PRIVATE);
        if (sp == null) {
            return true;
        }
        int state = sp.getInt(switchData, 1);
        if (state == 1) {
            result = true;
        }
        return result;
    }

    /**
     * Takes the code as text. Null or empty counts as normal, and the codes 2, 3 and 4 from
     * getDataTypeCode do not. Text that is not an integer makes parseInt throw
     * NumberFormatException to the caller.
     */
    public static boolean isNormalDataType(String dataType) {
        boolean result = false;
        if (TextUtils.isEmpty(dataType)) {
            return true;
        }
        int mDataType = Integer.parseInt(dataType);
        if (mDataType != 2 && mDataType != 3 && mDataType != 4) {
            result = true;
        }
        return result;
    }

    /**
     * Looks up a feature-config manager by reflection, gets its singleton and asks whether the
     * tablet hardware feature is present. A missing class or method, a failed call or a
     * non-Boolean reply all give false.
     */
    public static boolean isPad() {
        boolean result;
        try {
            Class<?> clz = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            Method getInstance = clz.getMethod("getInstance");
            Object featureInstance = getInstance.invoke(null);
            Method getFl = clz.getDeclaredMethod("hasFeature", String.class);
            Object ret = getFl.invoke(featureInstance, "oplus.hardware.type.tablet");
            result = ret instanceof Boolean ? (boolean) ret : false;
        } catch (ClassNotFoundException | NoSuchMethodException |
                 InvocationTargetException | IllegalAccessException e) {
            result = false;
            AlriVioLog.errorTagged("Utils", "get isTablet failure");
        }
        AlriVioLog.debugTagged("Utils", "isPad = " + result);
        return result;
    }

    /**
     * Unlike isDeviceNotProvisioned, this uses the getInt overloads without a default value. These
     * throw SettingNotFoundException when a value is missing, and that case returns false.
     */
    private static boolean isUserSetup(Context context) {
        boolean result = false;
        try {
            if (Settings.Global.getInt(context.getContentResolver(), "device_provisioned") == 1 &&
                    Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete") == 1) {
                result = true;
            }
            return result;
        } catch (Settings.SettingNotFoundException e) {
            AlriVioLog.error("isUserSetup: " + e.getMessage());
            return false;
        }
    }

    /**
     * Opens the store details page for the package through a market: URI. FLAG_ACTIVITY_NEW_TASK
     * is required when an activity is started from a non-activity context. If no app handles the
     * URI, the exception is logged and nothing opens.
     */
    public static void openMarket(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            AlriVioLog.debugTagged("Utils", "pkgName or context null");
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setData(Uri.parse("market://details?id=" + pkgName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlriVioLog.errorTagged("Utils", "onReceive ActivityNotFoundException:" + e.getMessage());
        }
    }

    /**
     * Sends an explicit service intent to a fixed system package, asking it to clear one app. The
     * pid, package name, caller tag, type 12 and reason go as extras. Any exception, including a
     * failed startService, is only printed.
     */
    public static void clearAppMemory(Context context, int pid, String pkgName, String reason) {
        try {
            Intent athenaIntent = new Intent("oplus.intent.action.REQUEST_CLEAR_SPEC_APP");
            athenaIntent.setPackage("com.oplus.athena");
            athenaIntent.putExtra("pid", pid);
            athenaIntent.putExtra("p_name", pkgName);
            athenaIntent.putExtra("caller_package", "com.oplus.athena.abmem_force_kill");
            athenaIntent.putExtra("type", 12);
            athenaIntent.putExtra("reason", reason);
            context.startService(athenaIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value in "sp_data" by its runtime type. Only String, Boolean, Integer and Long
     * are written; any other type, such as a Float, is dropped without a log. A null context, an
     * empty key or a null value is logged and skipped.
     */
    public static void saveData(Context context, String key, Object value) {
        if (context == null || TextUtils.isEmpty(key) || value == null) {
            AlriVioLog.error("save rus data error");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("sp_data", Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        if (value instanceof String) {
            sp.edit().putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            sp.edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Integer) {
            sp.edit().putInt(key, (Integer) value).commit();
        } else if (value instanceof Long) {
            sp.edit().putLong(key, (Long) value).commit();
        }
    }

    /**
     * Writes the action under the given key in "sp_ignore"; getIgnoreRecord tests whether this
     * value is above 0.
     */
    public static void saveIgnoreRecord(Context context, String preference, int action) {
        if (context == null || TextUtils.isEmpty(preference)) {
            AlriVioLog.error("save rus data error");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("sp_ignore", Context.MODE_PRIVATE);
        sp.edit().putInt(preference, action).commit();
    }
}
