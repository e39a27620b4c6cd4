package com.oplus.alrivio.faulthelper.bean;

import java.util.List;

/**
 * Groups QualityItem children under one aid along with a separate childTotal count. Nothing ties
 * childTotal to children.size(), so the two can differ and callers must set both.
 */
public class QualityParent {
    String aid;
    int childTotal; // 子项总数
    List<QualityItem> children;

    public String getAid() {
        return this.aid;
    }

    public int getChildTotal() {
        return this.childTotal;
    }

    public List<QualityItem> getChildren() {
        return this.children;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setChildTotal(int childTotal) {
        this.childTotal = childTotal;
    }

    public void setChildren(List<QualityItem> children) {
        this.children = children;
    }

    /**
     * The children list prints through List.toString, which joins each element's own toString, or
     * as null when unset.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("childTotal:");
        sb.append(this.childTotal);
        sb.append(",aid:");
        sb.append(this.aid);
        sb.append(",children:");
        sb.append(this.children);
        return sb.toString();
    }
}
