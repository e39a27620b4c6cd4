/*
 * Stand-in for the settings library's switch provider (AOSP settings code that no registry
 * serves): the settings app calls it to list the app's switches, read one and flip one.
 * call("getSwitchData") gives the keys under "keys"; call("isChecked", key) gives "checked";
 * call("onCheckedChanged", key, {"checked"}) flips it and gives "result".
 */
package com.android.settingslib.drawer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class SwitchesProvider extends ContentProvider {
    protected abstract List createSwitchControllers();

    private SwitchController find(String key) {
        for (Object controller : createSwitchControllers()) {
            if (((SwitchController) controller).getSwitchKey().equals(key)) {
                return (SwitchController) controller;
            }
        }
        return null;
    }

    @Override
    public Bundle call(String method, String key, Bundle extras) {
        Bundle reply = new Bundle();
        if ("getSwitchData".equals(method)) {
            ArrayList<String> keys = new ArrayList<>();
            for (Object controller : createSwitchControllers()) {
                keys.add(((SwitchController) controller).getSwitchKey());
            }
            reply.putStringArrayList("keys", keys);
            return reply;
        }
        SwitchController controller = find(key);
        if (controller == null) {
            return null;
        }
        if ("isChecked".equals(method)) {
            reply.putBoolean("checked", controller.isChecked());
        } else if ("onCheckedChanged".equals(method)) {
            reply.putBoolean("result", controller.onCheckedChanged(extras.getBoolean("checked")));
        }
        return reply;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
