package guide;

import android.content.Context;

import request.GuideRequest;

import session.DispatchSelector;

public abstract class RateGuide extends BaseGuide {
    /**
     * Hands the request to the shared DispatchSelector instance to decide how it is shown.
     */
    public static void showGuide(Context context, GuideRequest request) {
        DispatchSelector.getInstance().dispatch(context, request);
    }
}
