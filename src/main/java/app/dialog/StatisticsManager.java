/*
 * Builds analytics event maps and hands them to a statistics sender under one fixed category. A
 * single instance keeps the context from the first getInstance call. Every public tracking method,
 * and upload as well, returns at once when CommonUtil.isLightBaseOs() is true.
 */
package app.dialog;

import android.content.Context;

import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.track.StatisticsSender;
import app.statistics.GuideRequest;

public class StatisticsManager {
    private static StatisticsManager instance;

    private Context context;

    private StatisticsManager(Context context) {
        this.context = context;
    }

    /**
     * Maps 1 to "dialog", 2 to "notification", 3 to "toast" and any other code to "na".
     */
    private String getGuideType(int i) {
        return 3 == i ? "toast" : 1 == i ? "dialog" : 2 == i ? "notification" : "na";
    }

    private void upload(Context context, HashMap hashMap, String eventName) {
        if (CommonUtil.isLightBaseOs()) return;

        AlriVioLog.debugTagged("StatisticsManager", "doUpload " + eventName + " ,eventMap = " + hashMap);
        GuideRequest eventReq = new GuideRequest(context, "115200", "abnormal_check", eventName);
        eventReq.setEventMap(hashMap);
        StatisticsSender.send(eventReq);
    }

    /**
     * Later calls ignore their context argument and reuse the first one.
     */
    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    public void trackGuide(String eventType, String pkgName, String verCode, int guideType, String click, String extra, String eventName) {
        if (CommonUtil.isLightBaseOs()) return;

        // A LinkedHashMap iterates its keys in the order they are put, which is the order shown in
        // the debug log.
        HashMap eventMap = new LinkedHashMap();
        eventMap.put("eventType", eventType);
        eventMap.put("package", pkgName);
        eventMap.put("versionCode", verCode);
        eventMap.put("guideType", getGuideType(guideType));
        eventMap.put("click", click);
        eventMap.put("extra", extra);
        upload(this.context, eventMap, eventName);
    }

    public void trackEvent(String eventType, String verCode, String extra, String eventName) {
        if (CommonUtil.isLightBaseOs()) return;

        HashMap eventMap = new LinkedHashMap();
        eventMap.put("eventType", eventType);
        eventMap.put("versionCode", verCode);
        eventMap.put("extra", extra);
        upload(context, eventMap, eventName);
    }

    /**
     * Adds "eventType" to the caller's own map before uploading, so the caller sees that entry
     * afterwards.
     */
    public void trackEldeRia(HashMap faultMap) {
        if (CommonUtil.isLightBaseOs()) return;

        faultMap.put("eventType", "eldeRia");
        upload(context, faultMap, "eldeRia");
    }
}
