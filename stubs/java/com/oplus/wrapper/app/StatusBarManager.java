/*
 * Stand-in for the vendor wrapper over android.app.StatusBarManager (not served by any
 * registry): it hands on to the framework's hidden collapsePanels().
 */
package com.oplus.wrapper.app;

public class StatusBarManager {
    private final android.app.StatusBarManager manager;

    public StatusBarManager(android.app.StatusBarManager manager) {
        this.manager = manager;
    }

    public void collapsePanels() {
        manager.collapsePanels();
    }
}
