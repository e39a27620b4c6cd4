/*
 * Stand-in for the vendor UI library's theme overlay (not served by any registry). The vendor
 * overlays (accent colours of the ROM) don't exist here, so nothing is applied.
 */
package com.coui.appcompat.theme;

import android.content.Context;

public class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    public void applyThemeOverlays(Context context) {
    }

    /** The overlay theme set for the given id: none here, so 0. */
    public int getOverlayTheme(int id) {
        return 0;
    }
}
