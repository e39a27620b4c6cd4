/*
 * Extracts the data field of a code-200 JSON response and maps it onto a ResponseBean with Gson,
 * returning null when the input is empty, the code differs, data is missing or the JSON fails to
 * parse.
 */
package com.oplus.thirdkit.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.alrivio.faulthelper.bean.ResponseBean;

import app.alrivio.AlriVioLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QualityDataParser implements NetworkDataManager.ResultParser {

    @Override
    public ResponseBean parse(String response) {

        if (TextUtils.isEmpty(response)) {
            AlriVioLog.infoTagged("QualityData", "parseResult: empty response");
            return null;
        }

        String data = null;

        AlriVioLog.debugTagged("QualityData", "parseResult: response = " + response);
        try {
            JSONObject responseJson = new JSONObject(response);
            int code = responseJson.getInt("code");
            if (code != 200) {
                return null;
            }
            // Without a data key the method returns null, even for code 200.
            if (responseJson.has("data")) {
                data = responseJson.getString("data");
            }
        } catch (JSONException e) {
            AlriVioLog.errorTagged("QualityData", "parseResult JSONException: " + e.getMessage());
        }

        if (data == null) {
            return null;
        }
        ResponseBean qualityCloudData = new Gson().fromJson(data, ResponseBean.class);
        if (qualityCloudData != null) {
            return qualityCloudData;
        }
        return null;
    }
}
