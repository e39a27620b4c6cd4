/*
 * Returns the data string of a JSON response whose code is 200, or null for empty input, any other
 * code, or unparsable JSON.
 */
package com.oplus.thirdkit.network;

import android.text.TextUtils;

import app.alrivio.AlriVioLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenDataParser implements NetworkDataManager.ResultParser {

    @Override
    public String parse(String response) {

        if (TextUtils.isEmpty(response)) {
            AlriVioLog.infoTagged("TokenData", "parseResult: empty response");
            return null;
        }

        // Unlike the other parsers, this one does not log the body, so the returned value stays
        // out of the log.
        AlriVioLog.debugTagged("TokenData", "parseResult: response received");
        try {
            JSONObject responseJson = new JSONObject(response);
            int code = responseJson.getInt("code");
            if (code != 200) {
                return null;
            }
            // A code-200 response without data throws JSONException, which the catch below turns
            // into null.
            return responseJson.getString("data");
        } catch (JSONException e) {
            AlriVioLog.errorTagged("TokenData", "parseResult JSONException: " + e.getMessage());
        }
        return null;
    }
}
