/*
 * Static shortcuts into LwStatistics that add the game id from LcwwProxyConfig where the plugin
 * needs it.
 */
package com.qm.proxy.framework.util;

import android.content.Context;

import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.plugin.LwStatistics;

/**
 * Static shortcuts of the SDK's login logic to the statistics plugins (LwStatistics).
 */
public class sdkStatistics {

    public static void initWithKeyAndChannelId(Context ctx, String channel) {
        // The channel is passed straight through, and the key argument is always
        // LcwwProxyConfig.getGameId().
        LwStatistics.getInstance().initWithKeyAndChannelId(ctx, LcwwProxyConfig.getGameId(), channel);
    }

    public static void exitSdk() {
        LwStatistics.getInstance().exitSdk();
    }
}
