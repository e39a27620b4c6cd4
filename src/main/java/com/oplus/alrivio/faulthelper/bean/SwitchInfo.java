/*
 * Getters-only bean that pairs a switch name with its int status.
 */
package com.oplus.alrivio.faulthelper.bean;

public class SwitchInfo {
    String switchName;
    int switchStatus;

    public String getSwitchName() {
        return this.switchName;
    }

    public int getSwitchStatus() {
        return this.switchStatus;
    }
}
