/*
 * Parses a JSON response into a list of CompatibilityItemBean, which Gson reads from its data
 * field after the code is logged.
 */
package com.oplus.thirdkit.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.oplus.alrivio.backup.bean.CompatibilityItemBean;

import app.alrivio.AlriVioLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoData implements NetworkDataManager.ResultParser {

    private static final String TAG = "UpdateInfoData";

    @Override
    public List parse(String result) {

        if (TextUtils.isEmpty(result)) {
            AlriVioLog.infoTagged(TAG, "parseResult: empty response");
            return null;
        }

        AlriVioLog.debugTagged(TAG, "parseResult: response = " + result);

        try {
            JSONObject resultJson = new JSONObject(result);
            int code = resultJson.getInt("code");
            AlriVioLog.debugTagged(TAG, "parseResult code:" + code);
            // The list is created before the code check, so code 404, for example, returns an
            // empty list, while an empty body or bad JSON returns null.
            List<CompatibilityItemBean> itemList = new LinkedList<>();
            if (code == 200) {
                String data = resultJson.getString("data");
                // The data string must hold a JSON array; a null result from Gson makes addAll
                // throw NullPointerException, which the catch turns into null.
                itemList.addAll(new Gson().fromJson(data,
                        new TypeToken<List<CompatibilityItemBean>>() {}.getType()));
            }

            return itemList;
        } catch (JSONException | IllegalStateException | JsonParseException | NullPointerException e) {
            AlriVioLog.errorTagged(TAG, "parseResult JSONException: " + e.getMessage());
        }

        return null;
    }
}
