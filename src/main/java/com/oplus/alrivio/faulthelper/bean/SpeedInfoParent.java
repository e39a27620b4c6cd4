/*
 * Wraps a list of SpeedBean entries; the list passed in is kept and returned as given, with no
 * copying.
 */
package com.oplus.alrivio.faulthelper.bean;

import java.util.List;

public class SpeedInfoParent {
    private List<SpeedBean> mSpeedBeans;

    public SpeedInfoParent(List<SpeedBean> speedBeans) {
        this.mSpeedBeans = speedBeans;
    }

    public List<SpeedBean> getSpeedBeans() {
        return this.mSpeedBeans;
    }

    public void setSpeedBeans(List<SpeedBean> speedBeans) {
        this.mSpeedBeans = speedBeans;
    }
}
