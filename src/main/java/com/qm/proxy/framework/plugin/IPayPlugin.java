/*
 * Contract for a payment plugin that carries out a purchase from its parameter object.
 */
package com.qm.proxy.framework.plugin;

import com.qm.proxy.framework.bean.WDPayParam;

public interface IPayPlugin {
    public static final int PLUGIN_TYPE = 2;

    void pay(WDPayParam param);
}
