/*
 * A list-row progress button whose label can also be set from a string resource id, which
 * setTextId hands straight to setText.
 */
package com.oplus.thirdkit.faultscan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.coui.appcompat.progressbar.COUILoadProgress;

/**
 * The install button of a fault list row: its label is set by resource id, or to the progress.
 */
public class COUIInstallLoadProgress extends COUILoadProgress {
    public COUIInstallLoadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextId(int resId) {
        setText(resId);
    }
}
