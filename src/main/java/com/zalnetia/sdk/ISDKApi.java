/*
 * Newer bridge contract: one entry point takes any JSON game message, and Init receives the main
 * activity.
 */
package com.zalnetia.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * SDK的接口类
 * */
public abstract interface ISDKApi {
    public abstract String OnGameMessageReturn(Context context, String message);
	public abstract void Init(Activity mainClass);
}
