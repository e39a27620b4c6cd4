/*
 * Ignores the request's intent and mode: any user action, positive or not, opens the activity
 * registered for a fixed compatibility action in a new task, and clicks are never reported.
 */
package app.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CompatibilityActivityGuide extends BaseGuide {
    public CompatibilityActivityGuide(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    public void reportClick(int i) {
    }

    @Override
    public void handleAction(int i) {
        Intent intent = new Intent("com.oplus.alrivio.COMPABILITY_ACTIVITY");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
