/*
 * Keeps a table of width, height and speed thresholds and shows a toast when a reported video
 * matches an entry's size at a lower speed. show with "speedData" checks the JSON and saves it.
 * show with "lowVideoResolution" records the video's width, height and speed, then calls
 * showOnMainThread. shouldShow first defers to the parent check, then reads the saved table (or a
 * built-in default) and tests the recorded values against each entry, picking ToastUi on a match.
 */
package app.guide;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.dialog.AppUtils;
import app.alrivio.AlriVioLog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.oplus.thirdkit.R;
import com.oplus.alrivio.faulthelper.bean.SpeedBean;
import com.oplus.alrivio.faulthelper.bean.SpeedInfoParent;

import java.util.List;

import ui.ToastUi;

/**
 * Shows a toast when the video resolution matches a low network speed entry.
 */
public class LowVideoResolutionGuide extends BaseGuide {
    private static final String TAG = "LowVideoResolutionGuide";
    /**
     * These three fields are written only by the "lowVideoResolution" branch of show and stay 0
     * until then; shouldShow and reportClick read them.
     */
    private int videoWidth;
    private int videoHeight;
    private float videoSpeed;

    public LowVideoResolutionGuide(Context context, Bundle extras) {
        super(context, extras);
    }

    @Override
    public void show() {
        if ("speedData".equals(method)) {
            AlriVioLog.infoTagged(TAG, "CALL_METHOD_UPDATE_SPEED_DATA");
            if (extras == null) {
                return;
            }
            String data = extras.getString("speedData");
            // An empty or missing string skips parsing and reaches saveData unchanged.
            if (!TextUtils.isEmpty(data)) {
                try {
                    SpeedInfoParent jsonParent = new Gson().fromJson(data,
                            SpeedInfoParent.class);
                    List<SpeedBean> mSpeedList = jsonParent.getSpeedBeans();
                    // A list that parses but is absent or empty is stored as "" rather than as the
                    // received JSON.
                    if (mSpeedList == null || mSpeedList.isEmpty()) {
                        AlriVioLog.debugTagged(TAG, "Speed list is null");
                        AppUtils.saveData(context, "speedData", "");
                        return;
                    }
                    // Every entry needs all three fields. A single entry with a null field rejects
                    // the whole payload without saving, so the previously stored table stays.
                    for (SpeedBean bean : mSpeedList) {
                        if (!(bean.getHeight() == null || bean.getWidth() == null
                                || bean.getSpeed() == null)) {
                            continue;
                        }
                        AlriVioLog.errorTagged(TAG, "Speed list is illegal");
                        return;
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON likewise returns before saveData, keeping the old table.
                    AlriVioLog.errorTagged(TAG, "JsonSyntaxException:" + e.getMessage());
                    return;
                }
            }
            AppUtils.saveData(context, "speedData", data);
        } else if ("lowVideoResolution".equals(method)) {
            videoWidth = extras.getInt("width");
            videoHeight = extras.getInt("height");
            videoSpeed = extras.getFloat("speed");
            AlriVioLog.infoTagged(TAG, "width=" + videoWidth
                    + ", height=" + videoHeight + ", speed=" + videoSpeed);
            showOnMainThread();
        }
    }

    @Override
    protected Bundle buildContentBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("content",
                context.getString(R.string.toast_low_video_resolution));
        return bundle;
    }

    @Override
    public void reportClick(int id) {
        // The extra column is "width*height"; for example, 640 and 320 give "640*320". Type 3
        // matches the guideType that shouldShow sets for the toast.
        reporter.trackGuide("lowVideoResolution", packageName,
                String.valueOf(versionCode), 3, "na",
                videoWidth + "*" + videoHeight, "lowSpeed");
    }

    @Override
    public boolean shouldShow() {
        if (!super.shouldShow()) {
            return false;
        }

        String value = AppUtils.getSpeedData(context);
        // With nothing stored, the built-in table of four size and speed entries below is used.
        if (value.isEmpty()) {
            AlriVioLog.debugTagged(TAG, "use default");
            value = "{\"mSpeedBeans\":[{\"mHeight\":\"160\",\"mSpeed\":\"210\",\"mWidth\":\"320\"},{\"mHeight\":\"240\",\"mSpeed\":\"450\",\"mWidth\":\"480\"},{\"mHeight\":\"320\",\"mSpeed\":\"2500\",\"mWidth\":\"640\"},{\"mHeight\":\"640\",\"mSpeed\":\"2700\",\"mWidth\":\"1280\"}]}";
        }
        try {
            SpeedInfoParent jsonParent = new Gson().fromJson(value,
                    SpeedInfoParent.class);
            List<SpeedBean> speedList = jsonParent.getSpeedBeans();
            if (speedList == null) {
                AlriVioLog.errorTagged(TAG, "speedInfo is null");
                return false;
            }
            for (SpeedBean bean : speedList) {
                if (isLowSpeedMatch(videoWidth, videoHeight, videoSpeed, bean)) {
                    // guideType and presenter change only on a match; when no entry matches, both
                    // are left as they were and false is returned.
                    guideType = 3;
                    presenter = new ToastUi(context, this);
                    AlriVioLog.infoTagged(TAG, "need show toast");
                    return true;
                }
            }
        } catch (JsonSyntaxException e) {
            AlriVioLog.errorTagged(TAG, "JsonSyntaxException:" + e.getMessage());
        }

        return false;
    }

    /**
     * Entry values are strings and are parsed here. A non-numeric entry returns false for that
     * entry only, and the loop goes on to the next one.
     */
    private boolean isLowSpeedMatch(int width, int height, float speed, SpeedBean bean) {
        int mWidth = 0;
        int mHeight = 0;
        Float mSpeed = null;
        try {
            mWidth = Integer.parseInt(bean.getWidth());
            mHeight = Integer.parseInt(bean.getHeight());
            mSpeed = Float.valueOf(bean.getSpeed());
        } catch (NumberFormatException e) {
            AlriVioLog.errorTagged(TAG, "Parse int error");
            return false;
        }
        // A match needs equal width and height and an entry speed strictly greater than the
        // reported one. Example: the entry 640 by 320 at 2500 matches a 640 by 320 video at 1800,
        // but not at 2500, because compareTo gives 0.
        return mWidth == width && mHeight == height && mSpeed.compareTo(speed) > 0;
    }
}
