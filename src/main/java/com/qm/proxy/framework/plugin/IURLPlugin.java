/*
 * Contract for a plugin with a single customerUrl action, which LwUrl runs on the main thread.
 */
package com.qm.proxy.framework.plugin;

public interface IURLPlugin {
    void customerUrl();
}
