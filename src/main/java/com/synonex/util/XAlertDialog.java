/*
 * Shows a native alert dialog described by a JSON string and reports the pressed button back to
 * Unity. The dialog is built on the UI thread. The caller supplies icon, title, message and cancel
 * text, and an optional confirm text adds a second button. Each press sends "0" or "1" to
 * OnAlertButtonClick on the AppController object.
 */
package com.synonex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class XAlertDialog {
	static final String k_icon = "icon";
	static final String k_title = "title";
	static final String k_message = "message";
	static final String k_cancel = "cancel";
	static final String k_confirm = "confirm";
	
	public static void Alert(final Context context, final String jsonStr){
		// The context must be an Activity, because any other Context fails this cast before
		// anything is scheduled.
		Activity target = (Activity)context;
		target.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder;                   
	            JSONObject param;
				try {
					param = new JSONObject(jsonStr);
					
					Resources resources = context.getResources(); 
		            String pkgName = context.getPackageName(); 
		            // The icon is looked up by drawable name in the app's own package, and
		            // getIdentifier returns 0 when no such drawable exists.
		            int id_icon = resources.getIdentifier(pkgName + ":drawable/" + param.getString(k_icon), null, null); 
		            builder = new AlertDialog.Builder(context) 
		                .setTitle(param.getString(k_title))
		                .setMessage(param.getString(k_message))
		                .setIcon(id_icon); 
		            
		            // The cancel label goes on the positive button, which reports "0". Icon,
		            // title, message and cancel are all required, and a missing one throws into
		            // the catch, so no dialog appears.
		            builder.setPositiveButton(param.getString(k_cancel), 
		            	new DialogInterface.OnClickListener() { 
			                @Override 
			                public void onClick(DialogInterface dialog, int which) { 
			                    UnityPlayer.UnitySendMessage("AppController", "OnAlertButtonClick", "0");
			                } 
			            }
			        );
		            
		            // The negative button, which reports "1", is added only when the confirm key
		            // is present.
		            if (param.has(k_confirm)){
		            	builder.setNegativeButton(param.getString(k_confirm), 
			            		new DialogInterface.OnClickListener() { 
			            			@Override 
			            			public void onClick(DialogInterface dialog, int which) {   
			            				UnityPlayer.UnitySendMessage("AppController", "OnAlertButtonClick", "1");
			            			} 
			            		}
			            	); 
		            }
		            AlertDialog alert = builder.create();
		            alert.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}                 
			}
		});
	}
}
