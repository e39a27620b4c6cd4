/*
 * Bundles a ClientMeta describing the device with a list of UpgradeReq entries naming the apps and
 * versions to upgrade. The list reference is stored and returned as given, so changes the caller
 * makes to it show through.
 */
package com.oplus.alrivio.backup.bean;

import java.util.List;

public class UpdateWrapReq {
    private ClientMeta clientMeta; // 机型版本信息
    private List<UpgradeReq> upgrades; // 需要升级的应用

    public UpdateWrapReq(ClientMeta clientMeta, List<UpgradeReq> upgrades) {
        this.clientMeta = clientMeta;
        this.upgrades = upgrades;
    }

    public ClientMeta getClientMeta() {
        return clientMeta;
    }

    public List<UpgradeReq> getUpgrades() {
        return upgrades;
    }

    public void setClientMeta(ClientMeta clientMeta) {
        this.clientMeta = clientMeta;
    }

    public void setUpgrades(List<UpgradeReq> upgrades) {
        this.upgrades = upgrades;
    }
}
