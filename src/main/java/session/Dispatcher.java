/*
 * Sends one guide statistics event, using the given context.
 */
package session;

import android.content.Context;

import app.statistics.GuideRequest;

public interface Dispatcher {
    void dispatch(Context context, GuideRequest event);
}
