/*
 * Stand-in for the vendor UI library's screen-size helper (not served by any registry).
 */
package com.coui.appcompat.grid;

import android.content.Context;

public class COUIResponsiveUtils {
    /** A large pad window is at least 840dp wide and 600dp high. */
    public static boolean isLargePadWindow(Context context, int widthDp, int heightDp) {
        return widthDp >= 840 && heightDp >= 600;
    }
}
