/*
 * Value holder for one statistics event, handed to StatisticsSender.send.
 */
package app.statistics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One statistics event: the app id and log tag it is filed under, its event id and its fields.
 */
public class GuideRequest {
    private final Context context;
    private final String appId;
    private final String logTag;
    private final String eventId;
    /**
     * Starts empty. setEventMap replaces this map rather than copying it, so later changes to the
     * caller's map show here.
     */
    private Map eventMap = new HashMap();

    public GuideRequest(Context context, String appId, String logTag, String eventId) {
        this.context = context;
        this.appId = appId;
        this.logTag = logTag;
        this.eventId = eventId;
    }

    public void setEventMap(Map eventMap) {
        this.eventMap = eventMap;
    }

    /**
     * Returns the held map itself, so fields can be added to it in place.
     */
    public Map getEventMap() {
        return eventMap;
    }

    public String getAppId() {
        return appId;
    }

    public String getLogTag() {
        return logTag;
    }

    public String getEventId() {
        return eventId;
    }
}
