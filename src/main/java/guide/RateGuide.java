/*
 * Abstract guide base whose constructor passes context and extras to BaseGuide; showGuide hands a
 * request to the shared DispatchSelector instance.
 */
package guide;

import android.content.Context;
import android.os.Bundle;

import app.guide.BaseGuide;
import app.statistics.GuideRequest;

import session.DispatchSelector;

public abstract class RateGuide extends BaseGuide {
    protected RateGuide(Context context, Bundle extras) {
        super(context, extras);
    }

    public static void showGuide(Context context, GuideRequest request) {
        DispatchSelector.getInstance().dispatch(context, request);
    }
}
