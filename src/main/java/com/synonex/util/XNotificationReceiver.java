/*
 * Receives the alarm or immediate broadcast from XNotification, restores its extras, and posts the
 * notification only when the game activity is not visible.
 */
package com.synonex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synonex.tmd.UnityPlayerNativeActivity;

public class XNotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id falls back to 1.
		int id = intent.getIntExtra("id", 1);
		String cls = intent.getStringExtra("class");
		String title = intent.getStringExtra("title");
		String icon = intent.getStringExtra("icon");
		String message = intent.getStringExtra("message");
		Class<?> c;
		try {
			c = Class.forName(cls);
			if (!isRunningForeground(context, c)){
				XNotification.Notify(context, c, id, title, icon, message);	
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	static boolean isRunningForeground(Context context, Class<?> cls){
		// The result depends only on UnityPlayerNativeActivity.isActivityVisible().
		return UnityPlayerNativeActivity.isActivityVisible();
	}
}
