/*
 * Stand-in for the push SDK's data-message service (vendor code that no registry serves): the
 * push client starts it with the message in the intent's extras ("content", "messageType",
 * "globalId", "taskID", "statisticsExtra", "dataExtra"), and it hands the message to
 * processMessage.
 */
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("content")) {
            processMessage(this, new DataMessage(intent.getIntExtra("messageType", 0),
                    intent.getStringExtra("globalId"), intent.getStringExtra("taskID"),
                    intent.getStringExtra("content"), intent.getStringExtra("statisticsExtra"),
                    intent.getStringExtra("dataExtra")));
        }
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, DataMessage message) {
    }
}
