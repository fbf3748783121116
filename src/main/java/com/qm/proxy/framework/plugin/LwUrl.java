/*
 * Lazily creates a singleton that loads the URL plugin named in the proxy configuration and runs
 * its customerUrl action on the main thread. init must run first; before that, customerUrl only
 * logs an error.
 */
package com.qm.proxy.framework.plugin;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.factory.LwFactory;
import com.qm.proxy.openapi.WDSdk;
import com.qm.util.base.LWLogUtil;

public class LwUrl {
    private static LwUrl instance = null;
    /**
     * Separate locks guard creation of the singleton and creation of the plugin, so neither step
     * waits on the other.
     */
    private static byte[] lockAkP = new byte[0];
    private static byte[] lockPayP = new byte[0];
    private IURLPlugin urlPlugin = null;

    private LwUrl() {
    }

    public static LwUrl getInstance() {
        if (instance == null) {
            synchronized (lockAkP) {
                if (instance == null) {
                    instance = new LwUrl();
                }
            }
        }
        return instance;
    }

    /**
     * Once the factory returns a plugin, later calls keep it. A null result leaves the field
     * empty, so the next init tries again.
     */
    public void init() {
        if (this.urlPlugin == null) {
            synchronized (lockPayP) {
                if (this.urlPlugin == null) {
                    this.urlPlugin = (IURLPlugin) LwFactory.newPlugin(LcwwProxyConfig.getPluginURL());
                }
            }
        }
        LWLogUtil.d("LwUrl init");
    }

    public void customerUrl() {
        if (this.urlPlugin != null) {
            // Hands the call to the main thread, so customerUrl returns before the plugin has run.
            WDSdk.getInstance().runOnMainThread(new Runnable() {
                public void run() {
                    LwUrl.this.urlPlugin.customerUrl();
                }
            });
        } else {
            LWLogUtil.e("no instance for LwUrlPlugin");
        }
    }
}
