/*
 * Stand-in for the vendor UI library's download button (not served by any registry): a Button
 * with a state (0 idle, 1 running, 2 paused) that a tap turns from running to paused and
 * otherwise to running, telling its listener.
 */
package com.coui.appcompat.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class COUILoadProgress extends Button {
    private int state;
    private int progress;
    private OnStateChangeListener listener;

    public interface OnStateChangeListener {
        void onStateChanged(COUILoadProgress view, int newState);
    }

    public COUILoadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        state = state == 1 ? 2 : 1;
        if (listener != null) {
            listener.onStateChanged(this, state);
        }
        return super.performClick();
    }
}
