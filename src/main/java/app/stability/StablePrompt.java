/*
 * Base class for the stability prompts shown after an app problem. The Bundle constructor reads
 * the package, class, message, trace and type, gets the statistics manager and loads the app label
 * and version code. Subclasses are then built from that object through the copy constructor, which
 * copies shared fields and calls the overridable initTexts to fill the title, content and button
 * texts. The result goes out as a dialog Bundle through toBundle or as a notification Bundle
 * through getNotifyBundle. Clicks come back through the onButtonClick and reportClick hooks.
 */
package app.stability;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.oplus.thirdkit.notify.NotifyInfo;

import app.notify.NotifyManager;

import app.dialog.StatisticsManager;
import app.guide.BaseGuide;
import app.quality.PackageUtil;
import app.alrivio.AlriVioLog;

public class StablePrompt {
    protected Context context;
    public String packageName;
    public String className;
    public String message;
    public String trace;
    public PackageInfo packageInfo;
    public String appLabel;
    public int versionCode;
    public String type;
    public String statValue;

    protected StatisticsManager statistics;

    protected BaseGuide guide;
    protected String faqId;
    protected String title;
    protected String content;
    protected String positiveText;
    protected String negativeText;
    protected String neutralText;

    /**
     * Exported by toBundle and getNotifyBundle; they start false and some subclasses turn them on
     * in initTexts.
     */
    protected boolean deepLink;
    protected boolean onlyClickButton;
    /**
     * The bundle must be non-null; any missing key leaves the matching field null.
     */
    public StablePrompt(Context context, Bundle bundle, BaseGuide guide) {
        this.context = context;
        packageName = bundle.getString("pkg");
        className = bundle.getString("cls");
        message = bundle.getString("msg");
        trace = bundle.getString("trace");
        this.type = bundle.getString("type");

        statistics = StatisticsManager.getInstance(context);

        this.guide = guide;
        this.deepLink = false;
        this.onlyClickButton = false;
        // Runs last because it needs the context and packageName set above.
        loadPackageInfo();
    }

    public StablePrompt(StablePrompt prompt) {
        copyFromOther(prompt);
        // initTexts runs here before the subclass constructor body and field initializers, so
        // overrides may rely only on the fields copied just before.
        initTexts();
    }

    private void copyFromOther(StablePrompt prompt) {
        this.context = prompt.context;
        this.packageName = prompt.packageName;
        this.className = prompt.className;
        this.message = prompt.message;
        this.trace = prompt.trace;
        this.packageInfo = prompt.packageInfo;
        this.statistics = prompt.statistics;
        this.appLabel = prompt.appLabel;
        this.guide = prompt.guide;
        this.versionCode = prompt.versionCode;
        this.type = prompt.type;
    }

    /**
     * With no package info, appLabel stays null and versionCode stays 0; a RuntimeException from
     * loadLabel is logged and leaves both unset.
     */
    private void loadPackageInfo() {
        packageInfo = PackageUtil.getPackageInfo(context, packageName);
        if (packageInfo == null) {
            AlriVioLog.warnTagged("StableEvent", "loadLabel mPackageInfo is empty!");
            return;
        }
        try {
            appLabel = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            versionCode = packageInfo.versionCode;
        } catch (RuntimeException e) {
            AlriVioLog.errorTagged("StableEvent", "updateMonitor, error:" + e.toString());
        }
    }

    protected void initTexts() {
        return;
    }

    public boolean shouldShow() {
        return true;
    }

    /**
     * Null texts, such as an unused button, are written under their keys as null values.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getTitle());
        bundle.putString("content", getContent());
        bundle.putString("positive", getPositiveText());
        bundle.putString("negative", getNegativeText());
        bundle.putString("neutral", getNeutralText());
        bundle.putBoolean("deepLink", deepLink);
        bundle.putString("faqId", faqId);
        return bundle;
    }

    public Bundle toContentBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("content", getContent());
        return bundle;
    }

    public String getContent() {
        return content;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public String getNeutralText() {
        return neutralText;
    }

    /**
     * Requires a non-null guide. The NotifyInfo from NotifyManager receives this prompt's title,
     * content and positive text, and the guide's extras travel with it under "bundle".
     */
    public Bundle getNotifyBundle() {
        NotifyInfo info = NotifyManager.getInstance(context).
                getNotifyInfo(packageName, versionCode, guide.getMethod());
        info.setTitle(getTitle());
        info.setContent(getContent());
        info.setPositiveText(getPositiveText());

        Bundle bundle = new Bundle();
        bundle.putBundle("bundle", guide.getExtras());
        bundle.putBoolean("onlyClickButton", onlyClickButton);
        bundle.putParcelable("notifyInfo", info);
        return bundle;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Empty hook; subclasses call super and then act on codes such as 1 (positive), 2 (cancel) and
     * 3 (neutral).
     */
    public void onButtonClick(int which) {

    }

    /**
     * Reports nothing by default; each subclass maps its own codes to trackGuide events.
     */
    public void reportClick(int which) {
    }
}
