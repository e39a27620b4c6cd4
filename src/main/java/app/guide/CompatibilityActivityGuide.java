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

    /**
     * The caller asked for the compatibility screen, so it is opened at once.
     */
    @Override
    public void show2() {
        if (shouldShow()) {
            handleAction(1);
        }
    }

    @Override
    public void handleAction(int i) {
        Intent intent = new Intent("com.oplus.alrivio.COMPABILITY_ACTIVITY");
        intent.addFlags(0x10000000);
        this.context.startActivity(intent);
    }
}
