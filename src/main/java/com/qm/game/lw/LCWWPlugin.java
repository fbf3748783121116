/*
 * Routes the framework's pay and customer-service plugin calls to the LCWWSDK singleton, and
 * passes the activity kept at construction along with every payment.
 */
package com.qm.game.lw;

import android.app.Activity;

import com.qm.proxy.framework.bean.WDPayParam;
import com.qm.proxy.framework.plugin.IPayPlugin;
import com.qm.proxy.framework.plugin.IURLPlugin;

/**
 * The pay and customer-service plugin (settings LW_PLUGIN_PAY, LW_PLUGIN_URL): hands both on to
 * LCWWSDK.
 */
public class LCWWPlugin implements IPayPlugin, IURLPlugin {
    private Activity mActivity;

    /**
     * LwFactory.newPlugin calls this public Activity constructor through reflection, so its
     * signature must stay as it is.
     */
    public LCWWPlugin(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void pay(WDPayParam param) {
        LCWWSDK.getInstance().pay(mActivity, param);
    }

    @Override
    public void customerUrl() {
        LCWWSDK.getInstance().goCustomerService();
    }
}
