/*
 * Contract for a per-method bridge: each call receives the caller's Context and the raw JSON
 * message, and returns a string reply for the game.
 */
package com.synonex.sdk;

import android.content.Context;

public abstract interface ISDKApi {
    public abstract String getPid(Context context, String msg);
    public abstract String hasLoginView(Context context, String msg);
    public abstract String showLoginView(Context context, String msg);
    public abstract String sdkPurchase(Context context, String msg);
    public abstract String iapPurchase(Context context, String msg);
    public abstract String doLogout(Context context, String msg);
}
