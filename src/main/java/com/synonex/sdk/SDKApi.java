/*
 * Routes a JSON message from the game to the registered ISDKApi by its "method" field, and hands
 * the full original string to the chosen handler.
 */
package com.synonex.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKApi {
	/**
	 * Must be set before messages arrive; while it is null every call returns an empty string.
	 */
	public static ISDKApi sdkApi;
	
	public static String OnGameMessageReturn(Context context,String message){
		if (sdkApi != null){
			try {
				JSONObject json = new JSONObject(message);
				
				// A missing "method" key throws here and lands in the catch, so it gets the same
				// empty reply as an unknown method name.
				String method = json.getString("method");
				if (method.equals("getPid")){
					return sdkApi.getPid(context, message);
				}
				else if (method.equals("hasLoginView")){
					return sdkApi.hasLoginView(context, message);
				}
				else if (method.equals("showLoginView")){
					return sdkApi.showLoginView(context, message);
				}
				else if (method.equals("sdkPurchase")){
					return sdkApi.sdkPurchase(context, message);
				}
				else if (method.equals("iapPurchase")){
					return sdkApi.iapPurchase(context, message);
				}
				else if (method.equals("doLogout")){
					return sdkApi.doLogout(context, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
