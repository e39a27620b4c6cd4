/*
 * Bean with getters only, so only code in its package can set its fields. Each part stays null
 * until it is set.
 */
package com.oplus.alrivio.faulthelper.bean;

/**
 * One entry of a quality answer: its id and data version, and whichever of the app's fault info,
 * exception stack, pop-up rule and switch it carries.
 */
public class QualityItem {
    String id;
    int dataVersion;
    AppQualityInfo appInfo;
    ExceptionStack exceptionStack;
    PopUps popUps;
    SwitchInfo switchInfo;

    public String getId() {
        return this.id;
    }

    public int getDataVersion() {
        return this.dataVersion;
    }

    public AppQualityInfo getAppInfo() {
        return this.appInfo;
    }

    public ExceptionStack getExceptionStack() {
        return this.exceptionStack;
    }

    public PopUps getPopUps() {
        return this.popUps;
    }

    public SwitchInfo getSwitchInfo() {
        return this.switchInfo;
    }

    @Override
    public String toString() {
        // Nested parts print through their own toString and unset ones print as null, e.g.
        // id:7,dataVersion:2,appInfo:null and so on.
        return "id:" + this.id + ",dataVersion:" + this.dataVersion + ",appInfo:" + this.appInfo
                + ",exceptionStack:" + this.exceptionStack + ",popUps:" + this.popUps + ",switchInfo:" + this.switchInfo;
    }
}
