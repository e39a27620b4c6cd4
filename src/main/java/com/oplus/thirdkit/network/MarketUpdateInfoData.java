/*
 * Turns a JSON response holding a code and a data field into a list of MarketUpdateItem, returning
 * null for empty input, any code other than 200, or any parse failure.
 */
package com.oplus.thirdkit.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.oplus.alrivio.backup.bean.MarketUpdateItem;

import app.alrivio.AlriVioLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketUpdateInfoData implements NetworkDataManager.ResultParser {

    private static final String TAG = "MarketUpdateInfoData";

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
            // Unlike UpdateInfoData, a non-200 code gives null here, not an empty list.
            if (code != 200) {
                return null;
            }
            List<MarketUpdateItem> itemList = new LinkedList<>();
            String data = resultJson.getString("data");
            // Gson reads the data string as a JSON array; if it yields null, addAll throws
            // NullPointerException, which the catch below turns into a null result, so a caller
            // never gets a partial list.
            itemList.addAll(new Gson().fromJson(data,
                    new TypeToken<List<MarketUpdateItem>>() {}.getType()));
            return itemList;
        } catch (JSONException | IllegalStateException | JsonParseException | NullPointerException e) {
            AlriVioLog.errorTagged(TAG, "parseAppUpdateInfo has error = " + e.getMessage());
        }
        return null;
    }
}
