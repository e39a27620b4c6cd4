/*
 * Turns a request Bundle into one guide prompt. The constructor reads the extras once in initData,
 * which loads the target app's label and version, picks a presenter by guideType and a rate
 * checker by guideRate, and parses an optional guide intent. showOnMainThread asks the rate
 * checker first, builds the type-specific bundle on the calling thread, then posts the presenter
 * call to the shared main handler. When the user answers, handleAction runs the action chosen by
 * guideMode (activity, service, provider call or broadcast) and reportClick records the choice.
 * Subclasses change behaviour by overriding the build, init and action hooks, which initData calls
 * in a fixed order.
 */
package app.guide;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.oplus.alrivio.DataCallback;
import com.oplus.alrivio.R;
import com.oplus.thirdkit.notify.NotifyInfo;
import app.notify.NotifyManager;

import java.net.URISyntaxException;

import app.dialog.StatisticsManager;
import app.quality.PackageUtil;
import app.alrivio.AlriVioLog;
import quality.event.EventProcessManager;
import rate.BaseRate;
import rate.SameVersion2TimesRate;
import rate.SevenDay3TimesRate;
import ui.BaseUi;
import ui.DialogUi;
import ui.NotificationUi;
import ui.ToastUi;

public class BaseGuide {
    /**
     * Shared by every guide and overwritten by each constructor with the event manager's main
     * handler; when it is null, showOnMainThread builds the bundle but never posts the show.
     */
    protected static Handler mainHandler = null;
    protected String androidVersion;
    protected String appLabel;
    /**
     * Binder from the "dataCallBack" extra, turned into a DataCallback proxy only when
     * sendDataToCallback runs.
     */
    protected IBinder dataCallback;
    protected String packageName;
    protected Intent guideIntent;
    protected String content;
    protected String contentPackageName;
    protected Bundle extras;
    protected GuideListener listener;
    protected String method;
    /**
     * Selects both the presenter and the bundle layout: 1 dialog, 2 notification, 3 toast,
     * anything else a plain BaseUi with an empty bundle.
     */
    protected int guideType;
    /**
     * Action for the positive button as dispatched in handleAction; -1 (the default) and 0 mean no
     * guide intent is parsed at all.
     */
    protected int guideMode;
    /**
     * 1 picks SameVersion2TimesRate, 2 picks SevenDay3TimesRate, any other value the plain
     * BaseRate.
     */
    protected int guideRate;
    protected String title;
    protected int versionCode;
    protected PackageInfo packageInfo;

    protected String osVersion;
    protected BaseUi presenter;
    protected BaseRate rateChecker;
    /**
     * String resource id looked up in contentPackageName's package; -1 means the literal content
     * is used instead.
     */
    protected int contentResId;
    protected Context context;
    protected StatisticsManager reporter;

    /**
     * With null extras initData is skipped, so presenter and rateChecker stay null; extras must be
     * non-null before show, shouldShow or isPresenterReady is called.
     */
    public BaseGuide(Context context, Bundle extras) {
        this.extras = extras;
        this.context = context;
        reporter = StatisticsManager.getInstance(context);
        mainHandler = EventProcessManager.getInstance(context).getMainHandler();
        if (extras != null) {
            initData();
        }
    }

    private void startActivityFromIntent() {

        if (guideIntent == null) {
            AlriVioLog.warnTagged("BaseGuide", "startActivity mGuidIntent is null!");
            return;
        }
        try {
            // Resolving first lets the private-component check run against the activity the intent
            // would open; a null result passes the check and any ActivityNotFoundException is
            // caught below.
            ActivityInfo activityInfo = guideIntent.resolveActivityInfo(context.getPackageManager(), 0);
            if (isPrivateComponent(activityInfo)) {
                AlriVioLog.warnTagged("BaseGuide", "startActivity target is not exported!");
                return;
            }
            // Required because context need not be an activity, and a non-activity context cannot
            // start an activity outside a task.
            guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(guideIntent);
        } catch (Exception e) {
            AlriVioLog.errorTagged("BaseGuide", "startActivity has error = " + e.getMessage());
        }
    }

    private void startReflex() {
        if (guideIntent == null) {
            AlriVioLog.warnTagged("BaseGuide", "startReflex mGuidIntent is null!");
        }
    }

    private void startService() {
        if (guideIntent == null) {
            AlriVioLog.warnTagged("BaseGuide", "startService mGuidIntent is null!");
            return;
        }
        try {
            // A null resolve result is let through to startService, whose failures land in the
            // catch.
            ResolveInfo resolveInfo = context.getPackageManager().resolveService(guideIntent, 0);
            if (resolveInfo != null && isPrivateComponent(resolveInfo.serviceInfo)) {
                AlriVioLog.warnTagged("BaseGuide", "startService target is not exported!");
                return;
            }
            context.startService(guideIntent);
        } catch (Exception e) {
            AlriVioLog.errorTagged("BaseGuide", "startService has error = " + e.getMessage());
        }
    }

    private void callProvider() {
        if (guideIntent == null) {
            AlriVioLog.warnTagged("BaseGuide", "callProvider mGuidIntent is null!");
            return;
        }
        // Provider calls take their target from the intent extras call_uri, call_method, call_arg
        // and call_bundle; without both a uri and a method nothing happens and nothing is logged.
        String uri = guideIntent.getStringExtra("call_uri");
        Bundle bundle = guideIntent.getBundleExtra("call_bundle");
        String callMethod = guideIntent.getStringExtra("call_method");
        String arg = guideIntent.getStringExtra("call_arg");
        if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(callMethod)) {
            try {
                Uri callUri = Uri.parse(uri);
                String authority = callUri.getAuthority();
                // No authority means no provider lookup, so providerInfo is null and the
                // private-component check passes.
                ProviderInfo providerInfo = TextUtils.isEmpty(authority) ? null
                        : context.getPackageManager().resolveContentProvider(authority, 0);
                if (isPrivateComponent(providerInfo)) {
                    AlriVioLog.warnTagged("BaseGuide", "callProvider target is not exported!");
                    return;
                }
                context.getContentResolver().call(callUri, callMethod, arg, bundle);
            } catch (Exception e) {
                AlriVioLog.errorTagged("BaseGuide", "callProvider has error = " + e.getMessage());
            }
        }
    }

    private void showOnUiThread(Bundle bundle) {
        showPresenter(bundle);
    }

    private boolean isPrivateComponent(ComponentInfo info) {
        // True only for a component that is unexported and belongs to this app's own package; null
        // info or a component of another package returns false, so that launch goes ahead.
        return info != null && !info.exported && context.getPackageName().equals(info.packageName);
    }

    private void loadPackageInfo() {
        PackageInfo findPackageInfo = PackageUtil.getPackageInfo(context, packageName);
        packageInfo = findPackageInfo;
        if (findPackageInfo == null) {
            return;
        }
        try {
            appLabel = findPackageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            // When the package is installed its versionCode replaces the one read from extras, so
            // rate checks and reports use the installed version.
            versionCode = packageInfo.versionCode;

        } catch (RuntimeException e) {
            // A failure here keeps the earlier appLabel and versionCode, and the title fallback
            // below may then copy a null label.
            AlriVioLog.errorTagged("BaseGuide", "updateMonitor, error:" + e.toString());
        }
        // An explicit title from the extras wins; only an empty one is replaced by the app label.
        if (TextUtils.isEmpty(title)) {
            title = appLabel;
        }
    }

    private void sendBroadcastIntent() {
        Intent intent = guideIntent;
        if (intent == null) {
            AlriVioLog.warnTagged("BaseGuide", "sendBroadCast mGuidIntent is null!");
            return;
        }
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            AlriVioLog.errorTagged("BaseGuide", "sendBroadCast has error = " + e.getMessage());
        }
    }

    public void reportClick(int i) {
        // 1 reports "positive" and 2 reports "cancel" under the stability category, always with
        // type 0; any other value records nothing.
        if (i != 1) {
            if (i == 2) {
                reporter.trackGuide(method, packageName, String.valueOf(versionCode), 0, "cancel", "na", "stability");
            }
        } else {
            reporter.trackGuide(method, packageName, String.valueOf(versionCode), 0, "positive", "na", "stability");
        }
    }

    public void show() {
        showOnMainThread();
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Returns "" with no extras; the literal content when no package name or resource id is given
     * (for example contentPackageName set but contentResId -1); otherwise the string from the
     * other package's context, falling back to content if that package is not found.
     */
    public String getContentText() {
        if (extras == null) {
            return "";
        }
        if (TextUtils.isEmpty(contentPackageName)) {
            return content;
        }
        int i = contentResId;
        if (i == -1) {
            return content;
        }

        try {
            return context.createPackageContext(contentPackageName, 0).getString(i);
        } catch (PackageManager.NameNotFoundException e) {
            AlriVioLog.errorTagged("BaseGuide", "getConText has error =" + e.getMessage());
            return content;
        }
    }

    /**
     * Mirrors the mapping in initPresenter so each presenter gets the bundle shape it expects:
     * type 1 dialog fields, 2 notify info, 3 content only, anything else an empty bundle.
     */
    protected Bundle buildGuideBundle() {
        int i = guideType;
        if (i == 1) {
            return buildDialogBundle();
        }

        if (i == 2) {
            return buildNotifyBundle();
        }

        if (i != 3) {
            return new Bundle();
        }
        return buildContentBundle();
    }

    protected Bundle buildDialogBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", getContentText());
        bundle.putString("positive", context.getString(R.string.btn_goto));
        bundle.putString("negative", context.getString(R.string.btn_cancel));
        bundle.putString("neutral", "");
        return bundle;
    }


    public GuideListener getCallback() {
        return listener;
    }

    public boolean isEnabled() {
        return false;
    }

    public String getMethod() {
        return method;
    }

    protected Bundle buildNotifyBundle() {
        // The NotifyInfo for this package, version and method gets the current title and resolved
        // content, then travels beside the raw extras.
        NotifyInfo notifyInfo = NotifyManager.getInstance(context).getNotifyInfo(packageName, versionCode, method);
        notifyInfo.setTitle(title);
        notifyInfo.setContent(getContentText());
        Bundle bundle = new Bundle();
        bundle.putBundle("bundle", extras);
        bundle.putParcelable("notifyInfo", notifyInfo);
        return bundle;
    }


    protected Bundle buildContentBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("content", getContentText());
        return bundle;
    }

    public void handleAction(int i) {
        // Only the positive button triggers the configured guide mode
        if (i == 1) {
            // Each case returns on its own; an unknown mode, or a guideIntent left null by
            // initData, ends with at most a log line.
            switch (guideMode) {
                case 1:
                    startActivityFromIntent();
                    return;
                case 2:
                    startService();
                    return;
                case 3:
                    callProvider();
                    return;
                case 4:
                    sendBroadcastIntent();
                    return;
                case 5:
                    startReflex();
                    return;
                default:
                    return;
            }
        }
    }

    protected void initData() {
        method = extras.getString("method", "");
        packageName = extras.getString("packageName", "");
        versionCode = extras.getInt("versionCode", 0);
        osVersion = extras.getString("osVersion", "");
        androidVersion = extras.getString("androidVersion", "");
        dataCallback = extras.getBinder("dataCallBack");
        guideType = extras.getInt("guideType", 0);
        // Defaults to -1 so a missing key behaves like mode 0 and skips intent parsing.
        guideMode = extras.getInt("guideMode", -1);
        contentPackageName = extras.getString("contentPackageName", "");
        content = extras.getString("content", "");
        title = extras.getString("title", "");
        contentResId = extras.getInt("contentResId", -1);
        guideRate = extras.getInt("guideRate", 0);
        if (!(guideMode == -1 || guideMode == 0)) {
            String string = extras.getString("guideIntent", "");
            if (!TextUtils.isEmpty(string)) {
                try {
                    guideIntent = Intent.parseUri(string, 0);
                    // Clearing the selector makes resolution use the intent itself, matching the
                    // component that the private check inspects, and stripping the grant flags
                    // means the target gets no URI permissions passed on from this app.
                    guideIntent.setSelector(null);
                    guideIntent.setFlags(guideIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                } catch (URISyntaxException e) {
                    // A malformed string leaves guideIntent null, so every later action only logs.
                    AlriVioLog.debugTaggedOnly("BaseGuide", "initData has error =" + e.getMessage());
                }
            }
        }
        // Order matters: package info loads first because title and versionCode feed the presenter
        // and rate checker; overridden init hooks in subclasses run here, inside the super
        // constructor, before the subclass's own field initialisers.
        loadPackageInfo();
        initPresenter();
        initRateChecker();
        AlriVioLog.debugTagged("BaseGuide", "initData mGuideUiType=" + guideType + ",mGuideMode=" + guideMode + ",mRateType=" + guideRate);
    }

    public boolean isPresenterReady() {
        return presenter.isShowing();
    }

    public boolean shouldShow() {
        // Both rate checks must pass; if initData never ran, rateChecker is null and this throws.
        return rateChecker.isAllowToShow() && rateChecker.isAllowToGuide();
    }

    public void sendDataToCallback(String data) {
        IBinder iBinder = dataCallback;
        if (iBinder != null) {
            DataCallback callback = DataCallback.Stub.asInterface(iBinder);
            if (callback == null) {
                AlriVioLog.debugTaggedOnly("BaseGuide", "callback is not allowed");
                return;
            }
            try {
                // Remote and null-pointer failures are logged and swallowed, so the caller never
                // learns whether delivery worked.
                callback.onDataReady(data);
            } catch (RemoteException e) {
                AlriVioLog.debugTaggedOnly("BaseGuide", "onDataReady has error =" + e.getMessage());
            } catch (NullPointerException npe) {
                AlriVioLog.debugTaggedOnly("BaseGuide", "onDataReady nullPointer =" + npe.getMessage());
            }
        } else {
            AlriVioLog.debugTaggedOnly("BaseGuide", "onDataReady mDataReadyCallBack is null!");
        }
    }

    public void dismiss() {
        presenter.callProvider();
    }

    public void setCallback(GuideListener callback) {
        listener = callback;
    }

    protected void initRateChecker() {
        int i = guideRate;
        if (i == 1) {
            rateChecker = new SameVersion2TimesRate(context, method, packageName, versionCode);
        } else if (i != 2) {
            rateChecker = new BaseRate(context, method, packageName, versionCode);
        } else {
            rateChecker = new SevenDay3TimesRate(context, method, packageName, versionCode);
        }
    }

    protected void initPresenter() {
        int i = guideType;
        if (i == 1) {
            presenter = new DialogUi(context, this);
        } else if (i == 2) {
            presenter = new NotificationUi(context, this);
        } else if (i != 3) {
            presenter = new BaseUi(context, this);
        } else {
            presenter = new ToastUi(context, this);
        }
    }

    protected void showPresenter(Bundle bundle) {
        // Runs on the main thread through the post in showOnMainThread; the dismissed flag is
        // cleared only after show returns.
        presenter.show(bundle);
        presenter.setDismissed(false);
    }

    public void showOnMainThread() {
        // On refusal the listener's onEnd fires at once, so setCallback must have been called
        // before show or getCallback returns null and this throws.
        if (!shouldShow()) {
            AlriVioLog.debugTagged("BaseGuide", "showOnMainThread needShow is false!");
            getCallback().onEnd();
            return;
        }
        // Marked dismissed before posting and cleared in showPresenter, so the flag stays true
        // until the presenter has actually been shown.
        presenter.setDismissed(true);
        // Built on the calling thread, so the cross-package lookup in getContentText happens here
        // rather than on the main thread.
        Bundle bundle = buildGuideBundle();
        if (mainHandler != null) {
            AlriVioLog.debugTaggedOnly("BaseGuide", "showOnMainThread start!");

            mainHandler.post(() -> showOnUiThread(bundle));

        }
    }
}
