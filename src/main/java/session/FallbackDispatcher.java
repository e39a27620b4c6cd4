/*
 * A Dispatcher that only logs; the context it receives is not used.
 */
package session;

import android.content.Context;

import app.statistics.GuideRequest;
import track.JsonUtils;
import track.OplusLogger;

/**
 * Used when the system statistics service is missing: the event is written to the log, filed
 * under its app id, log tag and event id.
 */
public class FallbackDispatcher implements Dispatcher {
    @Override
    public void dispatch(Context context, GuideRequest event) {
        // The message is passed as a lambda, so the event map is turned into JSON only when the
        // logger asks for the text.
        OplusLogger.info(event.getLogTag(), () -> event.getAppId() + "/" + event.getEventId() + " "
                + JsonUtils.mapToJson(event.getEventMap()));
    }
}
