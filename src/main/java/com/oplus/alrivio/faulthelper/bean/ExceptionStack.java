/*
 * Carries a fault's data type, fault reason and key reason as three strings. There is no
 * constructor, so each stays null until its setter runs.
 */
package com.oplus.alrivio.faulthelper.bean;

public class ExceptionStack {
    String dataType; // 数据类型
    String faultReason; // 异常原因
    String keyReason;

    public String getDataType() {
        return dataType;
    }

    public String getFaultReason() {
        return faultReason;
    }

    public String getKeyReason() {
        return keyReason;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setFaultReason(String faultReason) {
        this.faultReason = faultReason;
    }

    public void setKeyReason(String keyReason) {
        this.keyReason = keyReason;
    }

    /**
     * Prints all three fields as dataType:x, faultReason:y, keyReason:z, writing null for unset
     * ones.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("dataType:");
        sb.append(this.dataType);
        sb.append(", faultReason:");
        sb.append(this.faultReason);
        sb.append(", keyReason:");
        sb.append(this.keyReason);
        return sb.toString();
    }
}
