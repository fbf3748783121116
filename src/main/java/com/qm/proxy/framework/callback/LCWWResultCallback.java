/*
 * Defines the single callback through which the game receives SDK results.
 */
package com.qm.proxy.framework.callback;

import org.json.JSONObject;

/**
 * The game's answer channel: each SDK result arrives as a code and its data.
 */
public interface LCWWResultCallback {
    void onResult(int code, JSONObject data);
}
