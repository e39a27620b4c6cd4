/*
 * Stand-in for the push SDK's statistics upload (vendor code that no registry serves): there is
 * no push statistics server here, so the statistics are written to the log.
 */
package statistics;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.MessageStat;

import java.util.List;

public class StatReporter {
    public static boolean reportStats(Context context, List<MessageStat> stats) {
        for (MessageStat stat : stats) {
            Log.i("PushStat", stat.toString());
        }
        return !stats.isEmpty();
    }
}
