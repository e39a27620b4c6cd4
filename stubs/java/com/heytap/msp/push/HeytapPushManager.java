/*
 * Stand-in for the push SDK's entry point (vendor code that no registry serves). It talks to no
 * push server: registration answers at once through the callback with an id made on this device.
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static String registerId = "";

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (registerId.isEmpty()) {
            registerId = UUID.nameUUIDFromBytes((context.getPackageName() + appKey).getBytes()).toString();
        }
        if (callback != null) {
            callback.onRegister(0, registerId);
        }
    }

    public static String getRegisterID() {
        return registerId;
    }
}
