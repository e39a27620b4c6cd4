/*
 * Wraps a FaultDataBean and its icon, both fixed, with the row's changing update state: complete,
 * sync, a state code and a token.
 */
package com.oplus.thirdkit.faultscan.bean;

import android.graphics.drawable.Drawable;

/**
 * One row of the fault list: the app, its icon, and where its update stands.
 */
public class DataState {
    /**
     * Name, package and size are read from this bean, so it must not be null.
     */
    private final FaultDataBean bean;
    private final Drawable icon;
    private boolean complete;
    private boolean sync;
    private int state = -1;
    private String token = "";

    public DataState(FaultDataBean bean, Drawable icon) {
        this.bean = bean;
        this.icon = icon;
    }

    public String getPkgName() {
        return bean.getPkgName();
    }

    public String getAppName() {
        return bean.getAppName();
    }

    public String getSizeDesc() {
        return bean.getSizeDesc();
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public int getState() {
        return state;
    }

    /**
     * Takes any int; this class gives no meaning to the codes.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
