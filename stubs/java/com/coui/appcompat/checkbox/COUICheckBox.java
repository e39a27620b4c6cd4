/*
 * Stand-in for the vendor UI library's check box (not served by any registry): a plain CheckBox.
 */
package com.coui.appcompat.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class COUICheckBox extends CheckBox {
    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
