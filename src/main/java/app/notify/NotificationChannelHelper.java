/*
 * Creates the app's default notification channel once, inside a Runnable passed to
 * TaskExecutor.execute. createDefaultChannel returns early when PushSettings already records a
 * created channel. Otherwise it builds the channel name from a string resource and hands it to
 * createChannel. It then stores createChannel's boolean result in PushSettings, so a failed
 * attempt is made again on the next call.
 */
package app.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.pushsdk.R;

import pushcore.PushSettings;
import pushcore.TaskExecutor;

public class NotificationChannelHelper {

    public NotificationChannelHelper() {
    }

    /**
     * Returns false and creates nothing when the context is null or the system gives back no
     * NotificationManager; true only means the create call was made.
     */
    private boolean createChannel(Context context, String id, String name, int importance) {
        if (context == null) {
            return false;
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        notificationManager.createNotificationChannel(channel);
        return true;
    }

    public void createDefaultChannel(final Context context) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (PushSettings.getInstance().isChannelCreated()) {
                    return;
                }
                String systemDefaultChannelName = context.getString(R.string.system_default_channel);
                // The fallback keeps the channel from getting an empty name when the resource
                // resolves to an empty string.
                if (TextUtils.isEmpty(systemDefaultChannelName)) {
                    systemDefaultChannelName = "System Default Channel";
                }
                // The channel id is a fixed string, so every call targets the same channel.
                boolean retChannelCreate = createChannel(context, "Heytap PUSH", systemDefaultChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                PushSettings.getInstance().setChannelCreated(retChannelCreate);
            }
        });
    }

}
