/*
 * Stand-in for the settings library's switch controller (AOSP settings code that no registry
 * serves): one switch that the settings app shows.
 */
package com.android.settingslib.drawer;

public abstract class SwitchController {
    public abstract String getSwitchKey();

    public abstract boolean isChecked();

    /** Sets the switch; true when that worked. */
    public abstract boolean onCheckedChanged(boolean checked);
}
