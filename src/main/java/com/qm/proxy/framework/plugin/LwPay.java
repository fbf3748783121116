/*
 * Lazily creates a singleton that loads the pay plugin named in the proxy configuration and
 * forwards purchases to it on the main thread. init must run before pay; until then pay only logs
 * an error and drops the request.
 */
package com.qm.proxy.framework.plugin;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.bean.WDPayParam;
import com.qm.proxy.framework.factory.LwFactory;
import com.qm.proxy.openapi.WDSdk;
import com.qm.util.base.LWLogUtil;

public class LwPay {
    private static LwPay instance = null;
    /**
     * Separate locks guard creation of the singleton and creation of the plugin, so the two steps
     * do not block each other.
     */
    private static byte[] lockAkP = new byte[0];
    private static byte[] lockPayP = new byte[0];
    private IPayPlugin payPlugin = null;

    private LwPay() {
    }

    public static LwPay getInstance() {
        if (instance == null) {
            synchronized (lockAkP) {
                if (instance == null) {
                    instance = new LwPay();
                }
            }
        }
        return instance;
    }

    /**
     * Once the factory returns a plugin, later calls keep it even if the configured name changes.
     * A null result leaves the field empty, so the next init tries again.
     */
    public void init() {
        if (this.payPlugin == null) {
            synchronized (lockPayP) {
                if (this.payPlugin == null) {
                    this.payPlugin = (IPayPlugin) LwFactory.newPlugin(LcwwProxyConfig.getPluginPay());
                }
            }
        }
        LWLogUtil.d("LwPay init");
    }

    public void pay(final WDPayParam param) {
        if (this.payPlugin != null) {
            // Posts the purchase to the main thread, so pay returns before the plugin has run.
            WDSdk.getInstance().runOnMainThread(new Runnable() {
                public void run() {
                    LwPay.this.payPlugin.pay(param);
                }
            });
        } else {
            LWLogUtil.e("no instance for payplugin");
        }
    }
}
