/*
 * Getters-only bean for a quality answer; only code in its package can set the fields.
 */
package com.oplus.alrivio.faulthelper.bean;

import java.util.List;

/**
 * The server's answer to a quality query: the data version, when it was made, and the items per
 * aid.
 */
public class ResponseBean {
    int bizVersion;
    long updateTime;
    List<QualityParent> list;

    public int getBizVersion() {
        return this.bizVersion;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    /**
     * Returns the held list itself, or null if it was never set.
     */
    public List<QualityParent> getList() {
        return this.list;
    }
}
