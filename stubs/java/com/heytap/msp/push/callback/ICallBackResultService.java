/*
 * Stand-in for the push SDK's result callback (vendor code that no registry serves).
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int errorCode, String msg);

    void onSetPushTime(int code, String statsMsg);
}
