/*
 * Describes one dialog limit: a name, a maximum count and a time range, each null or 0 until its
 * setter runs. It only stores these values and applies no limit itself.
 */
package com.oplus.alrivio.faulthelper.bean;

public class PopUps {
    int maxTime; // 最大弹窗次数
    String popName; // 弹窗名称
    int timeRange; // 时间范围

    public int getMaxTime() {
        return this.maxTime;
    }

    public String getPopName() {
        return this.popName;
    }

    public int getTimeRange() {
        return this.timeRange;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setPopName(String popName) {
        this.popName = popName;
    }

    public void setTimeRange(int timeRange) {
        this.timeRange = timeRange;
    }

    /**
     * Prints the fields as popName:x, maxTime:y, timeRange:z for logs.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("popName:");
        sb.append(this.popName);
        sb.append(", maxTime:");
        sb.append(this.maxTime);
        sb.append(", timeRange:");
        sb.append(this.timeRange);
        return sb.toString();
    }
}
