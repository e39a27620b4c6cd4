/*
 * Turns one reported app crash or ANR into at most one stability prompt and shows it. For method
 * "abnormal", show() builds a base StablePrompt from the extras and hands off to updateMonitor.
 * updateMonitor sends crash_oom reports to handleOomCrash and all others to processCrash.
 * processCrash matches the exception against fault rules from the quality content provider: the
 * rule's faultReason must be a substring of the exception class and its keyReason regex must be
 * found in the message. It also compares installed and remote version codes, then calls
 * applyStable with a prompt kind from 1 to 5. createStable wraps the shared base prompt in the
 * chosen prompt class and sets the inherited method and rateChecker fields, so it must run before
 * the prompt is shown.
 */
package app.guide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.regex.Pattern;

import app.quality.PackageUtil;
import app.alrivio.CommonUtil;
import app.alrivio.ProviderUris;
import app.alrivio.AlriVioLog;
import rate.SameVersion2TimesRate;
import rate.SevenDay3TimesRate;
import app.stability.CleanCachePrompt;
import app.stability.PermissionPrompt;
import app.stability.StableErrorPrompt;
import app.stability.StablePrompt;
import app.stability.SystemCrashPrompt;
import app.stability.UpgradePrompt;
import app.faultdata.CompabilityManager;
import app.dialog.AppUtils;
import app.dialog.CrashPattern;
import app.dialog.PermissionSettingUtil;

public class AbnormalManager extends BaseGuide {

    private static final String TAG = "AbnormalManager";
    /**
     * Base prompt built from extras; setUpStable and applyStable replace it with the wrapped
     * prompt of the chosen kind, and createStable always wraps whatever this field holds at the
     * time.
     */
    private StablePrompt stableInfo;
    private PermissionSettingUtil monitorManager;
    /**
     * reasonKey, prompt and faqId are written from the first matching provider row by
     * queryDialogType or findReportWithoutVersion, and keep their earlier values when no row
     * matches.
     */
    private String reasonKey = "";
    private String prompt = "";
    private String faqId = "";
    /**
     * Set only in createStable kind 1 and returned by isEnabled; it decides between ApperrManual
     * and StableErrorPrompt.
     */
    private boolean allowed;


    /**
     * Order matters: setUpStable() reads extras and context, and the monitor must have its
     * context before any crash is processed.
     */
    public AbnormalManager(Context context, Bundle args) {
        super(context, args);
        monitorManager = PermissionSettingUtil.getInstance();
        monitorManager.setContext(context);
        setUpStable();
    }

    /**
     * Maps a kind to a prompt class: 1 ApperrManual or StableErrorPrompt, 2 PermissionPrompt, 3
     * UpgradePrompt, 4 CleanCachePrompt, 5 SystemCrashPrompt. Kind 1 is throttled per package and
     * version by SameVersion2TimesRate, and every other kind by SevenDay3TimesRate.
     */
    private StablePrompt createStable(int stableType) {
        // The constructor reaches here through setUpStable before show() has built a base prompt,
        // so one is created lazily from the extras.
        if (stableInfo == null) {
            stableInfo = new StablePrompt(context, extras, this);
        }
        // An unknown stableType returns null and leaves method and rateChecker unchanged.
        StablePrompt stableInfo = null;
        switch (stableType) {
            case 1:
                AlriVioLog.debugTagged(TAG, "mFaqId=" + faqId);
                // Must run before isEnabled() on the next line, which only returns the flag set
                // here.
                setAllowed(isManualInstalled(faqId));
                if (isEnabled()) {
                    stableInfo = new ApperrManual(this.stableInfo, prompt, faqId);
                } else {
                    stableInfo = new StableErrorPrompt(this.stableInfo, prompt, faqId);
                }
                method = "stable_apperr";
                rateChecker = new SameVersion2TimesRate(context, method, stableInfo.packageName,
                        stableInfo.versionCode);
                break;
            case 2:
                stableInfo = new PermissionPrompt(this.stableInfo);
                method = "stable_permission";
                rateChecker = new SevenDay3TimesRate(context, method,
                        stableInfo.packageName, stableInfo.versionCode);
                break;
            case 3:
                stableInfo = new UpgradePrompt(this.stableInfo);
                method = "stable_update";
                rateChecker = new SevenDay3TimesRate(context, method,
                        stableInfo.packageName, stableInfo.versionCode);
                break;
            case 4:
                stableInfo = new CleanCachePrompt(this.stableInfo);
                method = "stable_clean";
                rateChecker = new SevenDay3TimesRate(context, method, stableInfo.packageName,
                        stableInfo.versionCode);
                break;
            case 5:
                stableInfo = new SystemCrashPrompt(this.stableInfo);
                method = "stable_system_errordialog";
                // Only kind 5 switches guideType to 2 and reruns the base presenter setup with it
                // in extras; the other kinds keep the guideType already set.
                guideType = 2;
                extras.putInt("guideType", guideType);
                super.initPresenter();
                rateChecker = new SevenDay3TimesRate(context, method, stableInfo.packageName,
                        stableInfo.versionCode);
                break;
            default:
                break;
        }
        return stableInfo;
    }

    /**
     * Returns dialogType of the first row for this package, version string, Android release and
     * ROM version whose faultReason is contained in exceptionClass and whose keyReason regex is
     * found in exceptionMsg. For example, faultReason "NullPointer" matches class
     * "java.lang.NullPointerException". Returns -1 when nothing matches, the cursor is null, or
     * any exception is thrown, such as a malformed keyReason pattern.
     */
    private int queryDialogType(String pkg, String exceptionClass, String exceptionMsg,
            String version) {
        //init DialogType
        int type = -1;
        Cursor cursor = null;
        String romOsVersion = AppUtils.getRomOsVersion();
        String androidSdk = Build.VERSION.RELEASE;
        int columnIndex;
        try {
            cursor = context.getContentResolver().query(ProviderUris.qualityUri,
                    new String[]{"faultReason", "keyReason", "dialogType", "prompt", "faqId",
                            "almId"},
                    "packageName=? AND appVersionCode=? AND androidSdk=? AND osVersion=?",
                    new String[]{pkg, version, androidSdk, romOsVersion},
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                AlriVioLog.debugTaggedOnly(TAG, "cursor!=null");
                do {
                    // faultReason and keyReason are read by position, which relies on their being
                    // first and second in the projection.
                    if (exceptionClass.contains(cursor.getString(0))
                            && Pattern.compile(cursor.getString(1))
                            .matcher(exceptionMsg).find()) {
                        type = cursor.getInt(cursor.getColumnIndex("dialogType"));
                        reasonKey = cursor.getString(cursor.getColumnIndex("keyReason"));
                        prompt = cursor.getString(cursor.getColumnIndex("prompt"));
                        columnIndex = cursor.getColumnIndex("faqId");
                        faqId = cursor.getString(columnIndex);
                        AlriVioLog.debugTagged(TAG, "faqIdIndex=" + columnIndex
                                + ", mFaqId=" + faqId);
                        if (!TextUtils.isEmpty(prompt)) {
                            // type and the fields are assigned before decoding, so a decode
                            // exception is logged but they keep the matched row's values.
                            prompt = URLDecoder.decode(prompt, "UTF-8");
                        }
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AlriVioLog.errorTagged(TAG, "findReport has error=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return type;
    }

    /**
     * Ignores the app version but only considers rows with dialogType 3; on the first match it
     * sets reasonKey, prompt and faqId the same way queryDialogType does. It returns false on no
     * rows or any exception.
     */
    private boolean findReportWithoutVersion(String pkg, String exceptionClass,
            String exceptionMsg) {
        boolean result = false;
        String romOsVersion = AppUtils.getRomOsVersion();
        String androidSdk = Build.VERSION.RELEASE;
        Cursor cursor = null;
        int columnIndex;
        try {
            cursor = context.getContentResolver().query(ProviderUris.qualityUri,
                    new String[]{"faultReason", "keyReason", "prompt", "faqId"},
                    "packageName=? AND androidSdk=? AND osVersion=? AND dialogType=?",
                    new String[]{pkg, androidSdk, romOsVersion, String.valueOf(3)},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (exceptionClass.contains(cursor.getString(0))
                            && Pattern.compile(cursor.getString(1))
                            .matcher(exceptionMsg).find()) {
                        result = true;
                    } else {
                        result = false;
                    }
                    if (result) {
                        reasonKey = cursor.getString(cursor.getColumnIndex("keyReason"));
                        prompt = cursor.getString(cursor.getColumnIndex("prompt"));
                        columnIndex = cursor.getColumnIndex("faqId");
                        faqId = cursor.getString(columnIndex);
                        AlriVioLog.debugTagged(TAG, "findReportWithoutVersion mFaqId=" + faqId);
                        if (!TextUtils.isEmpty(prompt)) {
                            prompt = URLDecoder.decode(prompt, "UTF-8");
                        }
                        AlriVioLog.debugTagged(TAG, "findReportWithoutVersion is true");
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AlriVioLog.errorTagged(TAG, "findReportWithoutVersion has error=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * The rule lookup uses the remote version code, not the installed one. With no matching rule
     * and a newer remote version, a version-independent type-3 rule gives kind 1; otherwise a
     * compatible update gives kind 3, and if neither applies nothing is shown. For example,
     * installed 100, remote 105, no rule, no type-3 row and compatible leads to the update prompt.
     * A matching rule, or no newer version, gives kind 1.
     */
    private void handleAppUpdate(PackageInfo packageInfo, String appLabel,
            String pkg, String exceptionClass, String exceptionMsg, String reason) {
        if (packageInfo == null) {
            return;
        }
        int verCode = packageInfo.versionCode;
        int remoteVerCode = AppUtils.getRemoteVerCode(context, pkg, verCode);
        int uiType = queryDialogType(pkg, exceptionClass, exceptionMsg, remoteVerCode + "");
        AlriVioLog.debugTaggedOnly(TAG, "handleAppUpdateConnectServer remoteVersionCode="
                + remoteVerCode + "vCode=" + verCode + "==uiType=" + uiType);

        if (uiType == -1 && remoteVerCode > verCode) {
            if (findReportWithoutVersion(pkg, exceptionClass, exceptionMsg)) {
                applyStable(1, reason);
            } else if (CompabilityManager.hasNoCompatibilityIssue(context, pkg, remoteVerCode)) {
                applyStable(3, reason);
            }
        } else {
            applyStable(1, reason);
        }
    }

    /**
     * True only when the remote version is newer, no rule matches for the remote version, and the
     * compatibility check passes; unlike handleAppUpdate, it has no type-3 fallback.
     */
    private boolean shouldUpdate(PackageInfo packageInfo,
            String pkg, String exceptionClass, String exceptionMsg) {
        if (packageInfo == null) {
            return false;
        }
        int verCode = packageInfo.versionCode;
        int remoteVerCode = AppUtils.getRemoteVerCode(context, pkg, verCode);
        int uiType = queryDialogType(pkg, exceptionClass, exceptionMsg, remoteVerCode + "");
        AlriVioLog.debugTaggedOnly(TAG, "handleAppUpdateConnectServer remoteVersionCode="
                + remoteVerCode + "vCode=" + verCode + "==uiType=" + uiType);
        return remoteVerCode > verCode
                && uiType == -1
                && CompabilityManager.hasNoCompatibilityIssue(context, pkg, remoteVerCode);
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    /**
     * The operation manual app must be installed with version code 13000025 or higher,
     * and only brand code 2101 on a Chinese non-pad system is supported.
     */
    private boolean isManualInstalled(String faqId) {
        boolean allowed = false;
        PackageInfo manualInfo = PackageUtil.getPackageInfo(context,
                "com.coloros.operationManual");
        if (manualInfo == null) {
            return allowed;
        }
        int ver = manualInfo.versionCode;
        AlriVioLog.debugTagged(TAG, "ver=" + ver);
        // An empty faqId returns false even when the manual app qualifies, so kind 1 then uses
        // StableErrorPrompt.
        if (TextUtils.isEmpty(faqId)) {
            return false;
        }
        if (AppUtils.isChineseLocale()
                && CommonUtil.getBrandCode().equals("2101")
                && ver >= 13000025
                && !AppUtils.isPad()) {
            allowed = true;
        }
        return allowed;
    }

    /**
     * Scans every row of the common table with no filter, using the same class-substring and regex
     * test. It returns false when no row matches or any exception occurs, and it does not touch
     * reasonKey, prompt or faqId.
     */
    private boolean isCommonException(String exceptionClass, String exceptionMsg) {
        boolean found = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProviderUris.commonQualityUri,
                    new String[]{"faultReason", "keyReason"},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (exceptionClass.contains(cursor.getString(0))
                            && Pattern.compile(cursor.getString(1))
                            .matcher(exceptionMsg).find()) {
                        found = true;
                    } else {
                        found = false;
                    }
                    if (found) {
                        AlriVioLog.debugTagged(TAG, "isCommonException is true");
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AlriVioLog.errorTagged(TAG, "query common exception has error:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * Checks are tried in order and the first hit wins. A SecurityException first gives a
     * permission prompt if a requested permission matches, else the update path. After that:
     * dialogType 0, a common exception or a type-3 rule leads to handleAppUpdate; dialogType 1
     * gives the clean-cache kind; a newer compatible version gives the update kind; a known
     * CrashPattern gives kind 1; any other non-ANR gives kind 5. An unmatched ANR shows nothing.
     */
    private void processCrash() {
        PackageInfo info = stableInfo.packageInfo;
        String appLabel = stableInfo.appLabel;
        String pkgName = stableInfo.packageName;
        String exceptionClass = stableInfo.className;
        String exceptionMsg = stableInfo.trace;
        String type = stableInfo.type;
        boolean isANR = exceptionClass.equals("anr");
        String exception = exceptionMsg;
        // The statistics reason is capped at 100 characters; for example, a 250-character trace
        // keeps characters 0 to 99.
        if (exception.length() >= 100) {
            exception = exception.substring(0, 100);
        }
        CrashPattern crashPattern = CrashPattern.match(exceptionClass, exceptionMsg);
        // info is non-null here because updateMonitor returns early when packageInfo is null.
        int uiType = queryDialogType(pkgName, exceptionClass,
                exceptionMsg, info.versionCode + "");
        AlriVioLog.debugTagged(TAG, "processCrash begin..." + "uiType="
                + uiType + ", stableType=" + type + ", isAnr=" + isANR);
        if (exceptionClass.contains("SecurityException")) {
            String permissionGroup = monitorManager.matchPermissionGroup(exceptionMsg);
            if (!TextUtils.isEmpty(permissionGroup)
                    && containsPermission(info.requestedPermissions, permissionGroup)) {
                applyStable(2, permissionGroup);
            } else {
                handleAppUpdate(info, appLabel, pkgName, exceptionClass, exceptionMsg, exception);
            }
        } else if (uiType == 0
                || isCommonException(exceptionClass, exceptionMsg)
                || findReportWithoutVersion(pkgName, exceptionClass, exceptionMsg)) {
            // reasonKey is passed by value here, so a later overwrite by the re-query inside
            // handleAppUpdate does not change this reason. It comes from queryDialogType or
            // findReportWithoutVersion; isCommonException never sets it.
            handleAppUpdate(info, appLabel, pkgName, exceptionClass, exceptionMsg, reasonKey);
        } else if (uiType == 1) {
            applyStable(4, reasonKey);
        } else if (shouldUpdate(info, pkgName, exceptionClass, exceptionMsg)) {
            applyStable(3, exception);
        } else if (crashPattern != null) {
            applyStable(1, crashPattern.getPattern());
        } else if (!isANR) {
            applyStable(5, exception);
        }
    }

    /**
     * Returns false for a null array or empty group, otherwise does a linear exact string match.
     */
    public boolean containsPermission(String[] packageInfo, String realPermGroup) {
        if (packageInfo == null || TextUtils.isEmpty(realPermGroup)) {
            return false;
        }
        for (int i = 0; i < packageInfo.length; i++) {
            if (realPermGroup.equals(packageInfo[i])) {
                return true;
            }
        }
        return false;
    }

    private void saveFeatureSwitch(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Bundle.getInt returns 0 for a missing key, so a bundle without the switch stores 0.
        int featureSwitch = bundle.getInt("featureSwitch");
        AppUtils.saveData(context, "featureSwitch", featureSwitch);
    }

    /**
     * Makes no provider queries: with a newer remote version it offers the update only when
     * appLabel is non-null, otherwise it shows kind 1, in both cases with reason "isNativeOom".
     */
    private void handleOomCrash() {
        PackageInfo packageInfo = stableInfo.packageInfo;
        String appLabel = stableInfo.appLabel;
        String pkgName = stableInfo.packageName;
        if (packageInfo == null || TextUtils.isEmpty(pkgName)) {
            return;
        }
        int verCode = packageInfo.versionCode;

        int remoteVerCode = AppUtils.getRemoteVerCode(context, pkgName, verCode);
        if (remoteVerCode > verCode) {
            AlriVioLog.debugTagged(TAG, "handleAppUpdateConnectServer appLabel="
                    + appLabel);
            if (appLabel != null) {
                applyStable(3, "isNativeOom");
            }
        } else {
            applyStable(1, "isNativeOom");
        }
    }

    private void setUpStable() {
        // applyStable writes this key, so a bundle carrying it rebuilds the same prompt kind and
        // rate checker; -1 means no kind was chosen.
        int type = extras.getInt("stable_type", -1);
        AlriVioLog.debugTaggedOnly(TAG, "setUpStable type = " + type);
        if (type == -1) {
            return;
        }
        StablePrompt stableTemp = createStable(type);
        if (stableTemp != null) {
            this.stableInfo = stableTemp;
        }
    }

    /**
     * createStable must run first because it sets method and rateChecker, which are logged and
     * used when showing. An unknown kind returns before extras or stableInfo are touched.
     */
    private void applyStable(int type, String reason) {
        StablePrompt stableTemp = createStable(type);
        if (stableTemp == null) {
            return;
        }
        extras.putInt("stable_type", type);
        this.stableInfo = stableTemp;
        stableInfo.statValue = reason;
        AlriVioLog.debugTagged(TAG, "createStable method=" + method + ",rateChecker=" + rateChecker);
        showOnMainThread();
    }

    @Override
    public void reportClick(int clickId) {
        stableInfo.reportClick(clickId);
    }
    @Override
    protected void initPresenter() {
        // Default guide type for all prompt kinds; createStable kind 5 overrides it with 2.
        guideType = 1;
        extras.putInt("guideType", guideType);
        super.initPresenter();
    }

    /**
     * Throttling is set per prompt kind as rateChecker in createStable().
     */
    @Override
    protected void initRateChecker() {
        //do nothing
    }

    /**
     * args is only null-checked; all crash data comes from stableInfo, which must have package,
     * class, message and trace non-empty plus a non-null packageInfo.
     */
    public void updateMonitor(Bundle args) {
        if (args == null || context == null) {
            AlriVioLog.warnTagged(TAG, "updateMonitor, illegal args return!");
            return;
        }
        if (TextUtils.isEmpty(stableInfo.packageName) || TextUtils.isEmpty(stableInfo.className)
                || TextUtils.isEmpty(stableInfo.message) || TextUtils.isEmpty(stableInfo.trace)) {
            AlriVioLog.warnTagged(TAG, "updateMonitor, illgal exception!");
            return;
        }
        if (stableInfo.packageInfo == null) {
            AlriVioLog.warnTagged(TAG, "updateMonitor, unknow info!");
            return;
        }

        AlriVioLog.debugTaggedOnly(TAG, "updateMonitor, pkg=" + stableInfo.packageName +
                ", exceptionClass=" + stableInfo.className + ", exceptionMsg=" + stableInfo.message
                + ", type=" + stableInfo.type);
        // These inherited fields are filled here so that reporting and throttling see the crashed
        // app's identity.
        packageName = stableInfo.packageName;
        versionCode = stableInfo.versionCode;
        String type = stableInfo.type;
        // OOM reports skip rule matching entirely and use only the version comparison.
        if (!TextUtils.isEmpty(type) && "crash_oom".equals(stableInfo.type)) {
            AlriVioLog.debugTagged(TAG, "handleCrash, 32bit app:" + packageName + " has occur oom.");
            handleOomCrash();
            return;
        }
        processCrash();
    }

    @Override
    public boolean shouldShow() {
        if (!super.shouldShow()) {
            AlriVioLog.infoTagged(TAG, "needShow isAllowToGuide is false!");
            return false;
        }
        // Both the base gate and the prompt's own check must pass.
        return stableInfo.shouldShow();
    }

    @Override
    public void dismiss() {
        presenter.callProvider();
    }

    @Override
    public void show() {
        // Each "abnormal" call rebuilds stableInfo from the current extras and discards any prompt
        // restored by setUpStable. When the feature is off, a NotShow event is tracked instead.
        // Any method other than "abnormal" or "featureSwitch" does nothing.
        if ("abnormal".equals(method)) {
            AlriVioLog.debugTaggedOnly(TAG, "abnormal");
            if (!AppUtils.isFeatureOn(context)) {
                reporter.trackGuide("NotShow", packageName, String.valueOf(versionCode),
                        0, "na", "AlrivioFeatureOff", "stability");
                AlriVioLog.debugTagged(TAG, "alrivio feature is off");
                return;
            }
            if (extras == null) return;
            stableInfo = new StablePrompt(context, extras, this);
            updateMonitor(extras);
        } else if ("featureSwitch".equals(method)) {
            AlriVioLog.debugTaggedOnly(TAG, "featureSwitch");
            saveFeatureSwitch(extras);
        }
    }

    @Override
    protected Bundle buildDialogBundle() {
        return stableInfo.toBundle();
    }

    @Override
    protected Bundle buildNotifyBundle() {
        return stableInfo.getNotifyBundle();
    }

    @Override
    protected Bundle buildContentBundle() {
        return stableInfo.toContentBundle();
    }


    @Override
    public boolean isEnabled() {
        return allowed;
    }

    @Override
    public void handleAction(int action) {
        stableInfo.onButtonClick(action);
    }
}
