/*
 * Wraps calls to a system permission content provider and picks the dialog strings that go with a
 * permission request. A single shared instance holds a context and a privacy flag. The context
 * must be set through setContext before any other method does work, and queryPermissionText
 * refreshes the flag from each provider reply. getDialogTitle, getPermissionContent and
 * getButtonText then choose between two string sets by that flag, so the query should run first. A
 * static table maps platform permission group names to their permissions, and matchPermissionGroup
 * scans that table for permissions named in a text.
 */
package app.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.alrivio.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every instance method reads the shared context and privacy flag, so all callers of the one
 * instance see each other's settings.
 */
public class PermissionSettingUtil {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PermissionSettingUtil instance = null;

    /**
     * Target of every provider call in this class: the query, the permission state write and the
     * protected state write.
     */
    public static final Uri PROVIDER_URI = Uri.parse("content://com.oplusos.provider.PermissionProvider");
    private static final String TAG = "AbnormalAppMonitor_PermissionSettingUtil";

    public static final List calendarPermissions;
    public static final List cameraPermissions;
    public static final List contactsPermissions;
    public static final List locationPermissions;
    public static final List microphonePermissions;
    public static final List phonePermissions;
    public static final List callLogPermissions;
    public static final List sensorPermissions;
    public static final List smsPermissions;
    public static final List storagePermissions;
    public static final List activityRecognitionPermissions;
    public static final List appListPermissions;
    public static final List nearbyDevicesPermissions;
    public static final List lockScreenPermissions;
    public static final List floatWindowPermissions;

    /**
     * Maps each group name to one of the lists above and is filled once in the static block.
     * Because it is a HashMap, its iteration order is unspecified.
     */
    public static final Map permissionGroups;

    /**
     * Set through setContext; while it is null, every getter returns null and the setters do
     * nothing.
     */
    private Context context;
    /**
     * Changed only by a successful queryPermissionText; it starts false and keeps its last value
     * when a query fails.
     */
    private Boolean isPrivacyPermission = false;

    private PermissionSettingUtil() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized PermissionSettingUtil getInstance() {
        if (instance == null) {
            instance = new PermissionSettingUtil();
        }

        return instance;
    }

    /**
     * Without the privacy flag, the two-argument template takes the package name and app name.
     * With the flag, the other template takes the package name twice, around the app name.
     */
    public String getPermissionContent(String pkgName, String appName) {
        if (context == null) {
            return null;
        }
        return !isPrivacyPermission ? context.getString(
                R.string.dlg_two_permission_content, pkgName, appName) : context.getString(
                R.string.dlg_permission_content, pkgName, appName, pkgName);
    }

    public String getButtonText() {
        if (context == null) {
            return null;
        }
        // Privacy requests get an authorize button, others get a cancel button.
        return isPrivacyPermission ? context.getString(
                R.string.btn_permission_authorize) : context.getString(
                R.string.btn_cancel);
    }

    /**
     * Returns the matching permission string, not its group key: the first listed permission that
     * occurs as a substring of the text. A text containing "android.permission.READ_SMS" returns
     * that name. Because the map is a HashMap, when the text names permissions from several
     * groups, which one is returned is not fixed. Returns null for a missing context or empty
     * text, and "" when nothing matches.
     */
    public String matchPermissionGroup(String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return null;
        }

        for (Map.Entry entry : (Set<Map.Entry>) permissionGroups.entrySet()) {
            // Copies the group's list before iterating, so the scan walks a snapshot of it.
            List<String> list = new ArrayList<String>((Collection) entry.getValue());
            for (String permission : list) {
                if (text.contains(permission)) {
                    return permission;
                }
            }
        }
        return "";
    }

    public String getDialogTitle() {
        if (context == null) {
            return null;
        }
        // Chooses the title resource by the same privacy flag as getPermissionContent and
        // getButtonText.
        return isPrivacyPermission ? context.getString(R.string.dlg_permission_title)
                : context.getString(R.string.dlg_two_permission_title);
    }

    /**
     * Calls the provider's "getDangerousPermission" method with the given name under the bundle
     * key "permission", then reads the text and the privacy flag from the reply. Any exception,
     * including one from a null reply, is logged; the method then returns "" and leaves the flag
     * as it was. A null context or empty name returns null without calling the provider.
     */
    public String queryPermissionText(String pkgName) {
        String permissionText = "";
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putString("permission", pkgName);
        try {
            Bundle result = context.getContentResolver().call(
                    PROVIDER_URI, "getDangerousPermission", null, bundle);
            permissionText = result.getString("permissionText", "");
            isPrivacyPermission = result.getBoolean("isPrivacyPermission", false);
        } catch (Exception e) {
            Log.e(TAG, "callProvider error" + e);
        }
        return permissionText;
    }

    /**
     * Checks lower-cased substrings in a fixed order, so the first match wins.
     * "android.permission.READ_CALL_LOG" gives "call", "android.permission.READ_CONTACTS" gives
     * "contact", and a name matching none, such as "android.permission.CAMERA", gives null.
     * Locale.US keeps the lower-casing independent of the device language.
     */
    public String getPermissionCategory(String pkgName) {
        if (context == null) {
            return null;
        }
        String result = null;
        if (!TextUtils.isEmpty(pkgName)) {
            String lowerName = pkgName.toLowerCase(Locale.US);
            if (lowerName.contains("call")) {
                result = "call";
            } else if (lowerName.contains("contact")) {
                result = "contact";
            } else if (lowerName.contains("sms")) {
                result = "sms";
            } else if (lowerName.contains("calendar")) {
                result = "calendar";
            } else if (lowerName.contains("location")) {
                result = "location";
            }
        }
        return result;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Asks the provider to set the given permission of the package to the int state; failures are
     * only logged.
     */
    public void setPermissionState(String pkgName, String permissionPkg, int i) {
        if (context == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("packageName", pkgName);
        bundle.putString("permission", permissionPkg);
        bundle.putInt("state", i);
        try {
            context.getContentResolver().call(
                    PROVIDER_URI, "setOplusPermission", null, bundle);
        } catch (Exception e) {
            Log.e(TAG, "callProvider error" + e);
        }
    }

    /**
     * Unlike setPermissionState, the permission goes in the call's argument string instead of the
     * bundle; the bundle carries the package and a boolean state.
     */
    public void setProtectedState(String pkgName, String permissionPkg, boolean state) {

        if (context == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("packageName", pkgName);
        bundle.putBoolean("state", state);
        try {
            context.getContentResolver().call(
                    PROVIDER_URI, "setProtectedState", permissionPkg, bundle);
        } catch (Exception e) {
            Log.e(TAG, "callProvider error" + e);
        }
    }

    static {
        // Builds each group's permission list before registering the lists in permissionGroups,
        // which matchPermissionGroup reads.
        calendarPermissions = new ArrayList();
        calendarPermissions.add("android.permission.READ_CALENDAR");
        calendarPermissions.add("android.permission.WRITE_CALENDAR");
        cameraPermissions = new ArrayList();
        cameraPermissions.add("android.permission.CAMERA");
        cameraPermissions.add("android.permission.BACKGROUND_CAMERA");
        contactsPermissions = new ArrayList();
        contactsPermissions.add("android.permission.READ_CONTACTS");
        contactsPermissions.add("android.permission.WRITE_CONTACTS");
        contactsPermissions.add("android.permission.GET_ACCOUNTS");
        locationPermissions = new ArrayList();
        locationPermissions.add("android.permission.ACCESS_FINE_LOCATION");
        locationPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        microphonePermissions = new ArrayList();
        microphonePermissions.add("android.permission.RECORD_AUDIO");
        microphonePermissions.add("android.permission.RECORD_BACKGROUND_AUDIO");
        phonePermissions = new ArrayList();
        phonePermissions.add("android.permission.READ_PHONE_STATE");
        phonePermissions.add("android.permission.READ_PHONE_NUMBERS");
        phonePermissions.add("android.permission.CALL_PHONE");
        phonePermissions.add("com.android.voicemail.permission.ADD_VOICEMAIL");
        phonePermissions.add("android.permission.USE_SIP");
        phonePermissions.add("oplus.permission.call.FORWARDING");
        callLogPermissions = new ArrayList();
        callLogPermissions.add("android.permission.READ_CALL_LOG");
        callLogPermissions.add("android.permission.WRITE_CALL_LOG");
        callLogPermissions.add("android.permission.PROCESS_OUTGOING_CALLS");
        sensorPermissions = new ArrayList();
        sensorPermissions.add("android.permission.BODY_SENSORS");
        smsPermissions = new ArrayList();
        smsPermissions.add("android.permission.SEND_SMS");
        smsPermissions.add("android.permission.READ_SMS");
        smsPermissions.add("android.permission.RECEIVE_SMS");
        smsPermissions.add("android.permission.RECEIVE_WAP_PUSH");
        smsPermissions.add("android.permission.RECEIVE_MMS");
        smsPermissions.add("android.permission.SEND_MMS");
        smsPermissions.add("android.permission.INTERNET");
        smsPermissions.add("android.permission.READ_MMS");
        smsPermissions.add("android.permission.WRITE_MMS");
        smsPermissions.add("android.permission.WRITE_SMS");
        storagePermissions = new ArrayList();
        storagePermissions.add("android.permission.WR_EXTERNAL_STORAGE");
        storagePermissions.add("android.permission.ACCESS_MEDIA_LOCATION");
        activityRecognitionPermissions = new ArrayList();
        activityRecognitionPermissions.add("android.permission.ACTIVITY_RECOGNITION");
        appListPermissions = new ArrayList();
        appListPermissions.add("com.android.permission.GET_INSTALLED_APPS");
        nearbyDevicesPermissions = new ArrayList();
        nearbyDevicesPermissions.add("android.permission.BLUETOOTH_SCAN");
        nearbyDevicesPermissions.add("android.permission.BLUETOOTH_CONNECT");
        nearbyDevicesPermissions.add("android.permission.BLUETOOTH_ADVERTISE");
        nearbyDevicesPermissions.add("android.permission.UWB_RANGING");
        lockScreenPermissions = new ArrayList();
        lockScreenPermissions.add("android.permission.LOCK_SCREEN");
        floatWindowPermissions = new ArrayList();
        floatWindowPermissions.add("android.permission.SYSTEM_ALERT_WINDOW");
        // The values are the same list objects as the public fields, not copies, so a change to
        // one of those lists shows up in the map too.
        permissionGroups = new HashMap();
        permissionGroups.put("android.permission-group.CALENDAR", calendarPermissions);
        permissionGroups.put("android.permission-group.CAMERA", cameraPermissions);
        permissionGroups.put("android.permission-group.CONTACTS", contactsPermissions);
        permissionGroups.put("android.permission-group.LOCATION", locationPermissions);
        permissionGroups.put("android.permission-group.MICROPHONE", microphonePermissions);
        permissionGroups.put("android.permission-group.PHONE", phonePermissions);
        permissionGroups.put("android.permission-group.CALL_LOG", callLogPermissions);
        permissionGroups.put("android.permission-group.SENSORS", sensorPermissions);
        permissionGroups.put("android.permission-group.SMS", smsPermissions);
        permissionGroups.put("android.permission-group.STORAGE", storagePermissions);
        permissionGroups.put("android.permission-group.ACTIVITY_RECOGNITION", activityRecognitionPermissions);
        permissionGroups.put("android.permission-group.READ_APPLIST", appListPermissions);
        permissionGroups.put("android.permission-group.NEARBY_DEVICES", nearbyDevicesPermissions);
        permissionGroups.put("android.permission-group.LOCK_SCREEN", lockScreenPermissions);
        permissionGroups.put("android.permission-group.FLOAT_WINDOW", floatWindowPermissions);
    }
}
