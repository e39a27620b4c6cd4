package guide;

import android.content.Context;

import app.guide.BaseGuide;
import app.statistics.GuideRequest;

import session.DispatchSelector;

public abstract class RateGuide extends BaseGuide {
    protected RateGuide(Context context, android.os.Bundle extras) {
        super(context, extras);
    }

    /**
     * Hands the request to the shared DispatchSelector instance to decide how it is shown.
     */
    public static void showGuide(Context context, GuideRequest request) {
        DispatchSelector.getInstance().dispatch(context, request);
    }
}
