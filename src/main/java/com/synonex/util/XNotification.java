/*
 * Schedules local notifications as AlarmManager broadcasts to XNotificationReceiver, which later
 * posts them through NotificationManager. Every path builds the same intent carrying id, title,
 * icon, message and the caller's class name. An alarm fires that intent later, while Broadcast
 * fires it at once. The id is both the PendingIntent request code and the notification id, so
 * reusing an id replaces the earlier alarm and notification.
 */
package com.synonex.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

public class XNotification {
	static Intent makeIntent(Context context, int id, String title, String icon, String message){
		Intent intent = new Intent(context, XNotificationReceiver.class);
        intent.setAction("android.intent.action.XPUSH");
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("icon", icon);
		intent.putExtra("message", message);
		// The receiver loads this class by name to pick the activity that a tap opens, so the
		// context passed in should be that activity.
		intent.putExtra("class", context.getClass().getName());
		
		return intent;
	}
	
	public static void Broadcast(Context context, String title, String icon, String message){
		context.sendBroadcast(makeIntent(context, 1, title, icon, message));
	}
	
	static PendingIntent makePendingIntent(int id, Context context, String title,String icon, String message ){
		Intent intent = makeIntent(context, id, title, icon, message);
	    // With the same id, action and component, FLAG_UPDATE_CURRENT returns the existing
	    // PendingIntent with its extras replaced. A new alarm for that id therefore supersedes the
	    // old one.
	    return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public static void RegOnceNotification(Context context, int id, String title, String icon, String message, int timeSec){
		if (timeSec > 0){
			PendingIntent pending = makePendingIntent(id, context, title, icon, message);
			AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		    // The 1000L factor keeps the product in long arithmetic. ELAPSED_REALTIME_WAKEUP
		    // counts from boot, so wall-clock changes do not move the alarm; for example, timeSec
		    // 90 fires 90,000 ms from now.
		    long when = SystemClock.elapsedRealtime() + timeSec * 1000L;
		    manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, pending);
		    
		    Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(when);
		}
	}
	
	public static void RegDailyNotification(Context context, int id, String title, String icon, String message, float time){
		if (time > 0){
			// time is the hour of the day as a float, so 7.5 gives 7:30 and 18.25 gives 18:15.
			// Zero and negative values are ignored, which means midnight cannot be chosen.
			int hour = (int)time;
			// Rounding can reach 60: 7.999 gives 59.94, which rounds to 60, and the lenient
			// Calendar then rolls over to 8:00.
			int minute = Math.round((time - hour) * 60);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, 0);
			
			PendingIntent pending = makePendingIntent(id, context, title, icon, message);
			AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			
			long systime = System.currentTimeMillis();
			long selected = cal.getTimeInMillis();
			// A time already past today moves to the same time tomorrow.
			if (selected <= systime){
				selected = selected + AlarmManager.INTERVAL_DAY;
			}
			
			// The wall-clock gap to the target is added to elapsed realtime, because the alarm
			// runs on that clock.
			long when = SystemClock.elapsedRealtime() + (selected - systime);
		    manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
		    		when, AlarmManager.INTERVAL_DAY, pending);
		}
	}
	
	public static void CancelAllNotifications(Context context){
		NotificationManager manager = 
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This clears posted notifications only; alarms registered above stay scheduled and still
		// fire.
		manager.cancelAll();
	}
	
	@SuppressWarnings("deprecation")
	public static void Notify(
			Context context, Class<?> cls, int id, String title, String icon, String message){
		Resources resources = context.getResources(); 
        String pkgName = context.getPackageName(); 
        int id_icon = resources.getIdentifier(pkgName + ":drawable/" + icon, null, null); 
        
        // Request code 0 is shared by every notification, so all taps reuse one PendingIntent that
        // opens cls.
        PendingIntent contentIntent = PendingIntent.getActivity( 
                context, 
                0, 
                new Intent(context, cls), 
                PendingIntent.FLAG_UPDATE_CURRENT); 
        
        Notification notification = new NotificationCompat.Builder(context) 
        	.setSmallIcon(id_icon) 
                .setContentTitle(title) 
                .setContentText(message) 
                .setAutoCancel(true) 
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .build(); 
         
        NotificationManager notificationManager = (NotificationManager) 
            context.getSystemService(Context.NOTIFICATION_SERVICE);  
        
        notificationManager.notify(id, notification);
	}
}
