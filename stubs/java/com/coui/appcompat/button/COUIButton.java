/*
 * Stand-in for the vendor UI library's button (not served by any registry): a plain Button.
 */
package com.coui.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class COUIButton extends Button {
    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
