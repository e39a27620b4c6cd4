/*
 * Parses a JSON response into a list of FaultDataBean, which Gson reads from its data field.
 */
package com.oplus.thirdkit.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.oplus.thirdkit.faultscan.bean.FaultDataBean;

import app.alrivio.AlriVioLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBitInfoData implements NetworkDataManager.ResultParser {

    private static final String TAG = "UpdateBitInfoData";

    @Override
    public List parse(String result) {

        // Empty input returns null without a log line, unlike the sibling parsers.
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        AlriVioLog.debugTagged(TAG, "parseResult: response = " + result);
        try {
            JSONObject resultJson = new JSONObject(result);
            int code = resultJson.getInt("code");
            AlriVioLog.debugTagged(TAG, "parseResult code:" + code);
            List<FaultDataBean> faultDataBeans = new LinkedList<>();
            // Any other code returns an empty list, not null, so a caller can tell a server
            // refusal (empty list) from a failed request or parse (null).
            if (code == 200) {
                String data = resultJson.getString("data");
                AlriVioLog.infoTagged(TAG, "parseResult: data = " + data);
                // If Gson yields null for data, addAll throws NullPointerException and the catch
                // returns null.
                faultDataBeans.addAll(new Gson().fromJson(data,
                        new TypeToken<List<FaultDataBean>>() {}.getType()));
            }
            return faultDataBeans;
        } catch (JSONException | IllegalStateException | JsonParseException | NullPointerException e) {
            AlriVioLog.errorTagged(TAG, "parseResult JSONException: " + e.getMessage());
        }
        return null;
    }
}
