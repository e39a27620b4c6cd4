/*
 * Builds one MessageStat for a push event and passes it to StatReporter.reportStats in a
 * one-element list, returning that call's result.
 */
package push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.mode.MessageStat;

import java.util.ArrayList;
import java.util.List;

import statistics.StatReporter;

public abstract class PushStatUtils {
   public static boolean reportMessageStat(Context context, String eventId, DataMessage message) {
      List stats = new ArrayList();
      String packageName = context.getPackageName();
      Object stat;
      // Without a message, only the package name and event id are recorded. With a message, its
      // type, global id, task id, statistics extra and data extra are added, and the slot after
      // the event id stays null.
      if (message == null) {
         stat = new MessageStat(packageName, eventId);
      } else {
         stat = new MessageStat(message.getMessageType(), packageName, message.getGlobalId(), message.getTaskID(), eventId, null, message.getStatisticsExtra(), message.getDataExtra());
      }

      stats.add(stat);
      return StatReporter.reportStats(context, stats);
   }
}
