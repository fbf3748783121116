/*
 * Forwards every game message to the registered sdkapi, and returns an empty string while none is
 * set.
 */
package com.zalnetia.sdk;

import android.content.Context;

/**
 * SDK的管理类
 * */
public class SDKApi {
    public static ISDKApi sdkapi;

    public static String OnGameMessageReturn(Context context, String message) {
    	if (sdkapi != null){
    		return sdkapi.OnGameMessageReturn(context, message);
    	}
        return "";
    }
}
