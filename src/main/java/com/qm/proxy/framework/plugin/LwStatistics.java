/*
 * Keeps a singleton list of analytics plugins and forwards every tracking call and activity
 * lifecycle callback to each of them in load order. init fills the list from the pipe-separated
 * plugin names in the proxy configuration. Before init the list is empty and every forwarding
 * method does nothing. The string constants are event names.
 */
package com.qm.proxy.framework.plugin;

import android.content.Context;
import android.os.Bundle;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.factory.LwFactory;
import com.qm.util.base.LWLogUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class LwStatistics {
    /**
     * Event names are sent unchanged through setEvent. PAY_1th and PAY_ANY_old hold the same
     * string, so a receiving plugin sees the two as one event.
     */
    public static final String BIND_ACCOUNT = "bind_account";
    public static final String FINISH_GUIDE = "newRole_finishguide";
    public static final String LOGIN_DAY_2th = "next_day_login";
    public static final String LOGIN_DAY_3th = "3_days_login";
    public static final String LOGIN_DAY_7th = "7_days_login";
    public static final String PAY_1th = "ActiveNew";
    public static final String PAY_1th_old = "newRole_pack";
    public static final String PAY_ANY_old = "ActiveNew";
    public static final String REGISTRATION = "Registration";
    private static LwStatistics instance = null;
    /**
     * Loaded plugins, in the order their names appear in the configuration. Every forwarding
     * method iterates this list, and each init replaces its contents.
     */
    private ArrayList<IStatistics> list = new ArrayList<>();

    private LwStatistics() {
    }

    /**
     * Creates the single instance on the first call.
     */
    public static LwStatistics getInstance() {
        if (instance == null) {
            synchronized (LwStatistics.class) {
                instance = new LwStatistics();
            }
        }
        return instance;
    }

    /**
     * Clears the list first, so calling init again replaces the plugins instead of adding
     * duplicates.
     */
    public void init(Context context) {
        this.list.clear();
        // Splits on a literal '|', since the regex escape stops it from meaning alternation. For
        // example, 'A|B|' gives the names A and B, because split drops trailing empty strings.
        String[] pluginArr = LcwwProxyConfig.getPluginDA().split("\\|");
        for (int i = 0; i < pluginArr.length; i++) {
            // A null result from the factory is skipped, and the remaining names still load.
            IStatistics plugin = (IStatistics) LwFactory.newPluginNoParam(pluginArr[i]);
            if (plugin != null) {
                this.list.add(plugin);
            }
        }
        LWLogUtil.d("LwStatistics init");
    }

    /**
     * Convenience form that takes the game id and ad channel from the proxy configuration. Call it
     * after init, or no plugin receives them.
     */
    public void initStatisticsSDK(Context context) {
        initWithKeyAndChannelId(context, LcwwProxyConfig.getGameId(), LcwwProxyConfig.getAdChannel());
    }

    /**
     * Passes the same context and ids to every loaded plugin in list order.
     */
    public void initWithKeyAndChannelId(Context context, String gameId, String adChannel) {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.initWithKeyAndChannelId(context, gameId, adChannel);
            } else {
                LWLogUtil.d("initWithKeyAndChannelId no instance for plugin");
            }
        }
    }

    /**
     * Reports a new registration for the given account id to each plugin.
     */
    public void setRegisterWithAccountID(String AccountID) {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.setRegisterWithAccountID(AccountID);
            } else {
                LWLogUtil.d("setRegisterWithAccountID no instance for plugin");
            }
        }
    }

    /**
     * Reports a successful login to each plugin and writes the account id to the debug log once
     * per plugin.
     */
    public void setLoginSuccessBusiness(String AccountID) {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.setLoginSuccessBusiness(AccountID);
                LWLogUtil.d("LwStatistics:setLoginSuccessBusiness:" + AccountID);
            } else {
                LWLogUtil.d("setLoginSuccessBusiness no instance for plugin");
            }
        }
    }

    /**
     * Reports the start of a payment to each plugin, with its product, transaction, payment type,
     * currency and amount. The debug line leaves out the product name and id.
     */
    public void setPaymentStart(String ProduectName, String ProductId, String transactionId, String paymentType, String currencyType, String currencyAmount) {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.setPaymentStart(ProduectName, ProductId, transactionId, paymentType, currencyType, currencyAmount);
                LWLogUtil.d("LwStatistics:setPaymentStart:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
            } else {
                LWLogUtil.d("setPaymentStart no instance for plugin");
            }
        }
    }

    /**
     * Same fan-out as setPaymentStart, but for a completed payment, taking the same six fields in
     * the same order.
     */
    public void setPayment(String ProduectName, String ProductId, String transactionId, String paymentType, String currencyType, String currencyAmount) {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.setPayment(ProduectName, ProductId, transactionId, paymentType, currencyType, currencyAmount);
                LWLogUtil.d("LwStatistics:setPayment:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
            } else {
                LWLogUtil.d("setPayment no instance for plugin");
            }
        }
    }

    /**
     * Sends a named event, such as one of the constants above, to each plugin.
     */
    public void setEvent(String strEventId) {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.setEvent(strEventId);
                LWLogUtil.d("LwStatistics:setEvent:" + strEventId);
            } else {
                LWLogUtil.d("setEvent no instance for plugin");
            }
        }
    }

    /**
     * Tells each plugin the SDK is exiting; the list itself stays in place.
     */
    public void exitSdk() {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.exitSdk();
                LWLogUtil.d("LwStatistics:exitSdk");
            } else {
                LWLogUtil.d("exitSdk no instance for plugin");
            }
        }
    }

    /**
     * The lifecycle forwarders from here on pass the host activity's callbacks to each plugin in
     * list order and log once per plugin. With an empty list they do nothing.
     */
    public void onStop() {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.onStop();
                LWLogUtil.d("LwStatistics:onStop");
            } else {
                LWLogUtil.d("onStop no instance for plugin");
            }
        }
    }

    /**
     * Passes the saved-instance bundle on unchanged to every plugin.
     */
    public void onCreate(Bundle bundle) {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.onCreate(bundle);
                LWLogUtil.d("LwStatistics:onCreate");
            } else {
                LWLogUtil.d("onCreate no instance for plugin");
            }
        }
    }

    public void onStart() {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.onStart();
                LWLogUtil.d("LwStatistics:onStart");
            } else {
                LWLogUtil.d("onStart no instance for plugin");
            }
        }
    }

    public void onPause() {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.onPause();
                LWLogUtil.d("LwStatistics:onPause");
            } else {
                LWLogUtil.d("onPause no instance for plugin");
            }
        }
    }

    public void onResume() {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.onResume();
                LWLogUtil.d("LwStatistics:onResume");
            } else {
                LWLogUtil.d("onResume no instance for plugin");
            }
        }
    }

    /**
     * Forwards destruction but keeps the plugins in the list; only a new init clears them.
     */
    public void onDestroy() {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.onDestroy();
                LWLogUtil.d("LwStatistics:onDestroy");
            } else {
                LWLogUtil.d("onDestroy no instance for plugin");
            }
        }
    }

    /**
     * Forwards the restart callback, which Android delivers before onStart when a stopped activity
     * returns.
     */
    public void onRestart() {
        Iterator<IStatistics> it = this.list.iterator();
        while (it.hasNext()) {
            IStatistics plugin = it.next();
            if (plugin != null) {
                plugin.onRestart();
                LWLogUtil.d("LwStatistics:onRestart");
            } else {
                LWLogUtil.d("onRestart no instance for plugin");
            }
        }
    }
}
