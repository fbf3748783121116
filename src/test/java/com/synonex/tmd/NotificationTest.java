/*
 * Checks the local notification helpers: alarms for one-time and daily reminders, a push posted
 * only while the game is in the background, and the alert dialog's buttons reporting back to the
 * game.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.synonex.util.XAlertDialog;
import com.synonex.util.XNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

public class NotificationTest extends SdkTestCase {
    /**
     * One day in milliseconds, the expected repeat interval of a daily alarm.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private ActivityController<UnityPlayerNativeActivity> game;

    private void start() {
        // setup runs create, start and resume, so the game counts as visible.
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        activity = game.get();
    }

    @Test
    public void onceAndDailyNotificationsSetAlarms() throws Exception {
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        XNotification.RegOnceNotification(activity, 3, "Energy", "lw_ico_account_v2", "Full again", 0);
        XNotification.RegDailyNotification(activity, 4, "Daily", "lw_ico_account_v2", "Gift", 0f);
        // A delay of 0 or an hour of 0 schedules nothing.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        XNotification.RegOnceNotification(activity, 3, "Energy", "lw_ico_account_v2", "Full again", 60);
        ShadowAlarmManager.ScheduledAlarm once = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, once.getType());
        // The one-time delay is in seconds: 60 becomes elapsedRealtime + 60000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 60000, once.getTriggerAtMs());
        // The alarm's intent carries the XPUSH action, the id, the title and the name of the
        // activity class to open.
        Intent fired = shadowOf(once.operation).getSavedIntent();
        assertEquals("android.intent.action.XPUSH", fired.getAction());
        assertEquals(3, fired.getIntExtra("id", 0));
        assertEquals("Energy", fired.getStringExtra("title"));
        assertEquals(UnityPlayerNativeActivity.class.getName(), fired.getStringExtra("class"));

        XNotification.RegDailyNotification(activity, 4, "Daily", "lw_ico_account_v2", "Gift", 8.5f);
        ShadowAlarmManager.ScheduledAlarm daily = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, daily.getType());
        assertEquals(DAY, daily.getIntervalMs());
        // The daily alarm fires within the next day and repeats every DAY.
        long wait = daily.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue(String.valueOf(wait), wait > 0 && wait <= DAY);
        Calendar at = Calendar.getInstance();
        // 8.5 means 08:30 local time; the extra second keeps small gaps between clock reads from
        // landing on 08:29.
        at.setTimeInMillis(System.currentTimeMillis() + wait + 1000);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals("Gift", shadowOf(daily.operation).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void pushIsPostedOnlyWhileTheGameIsNotVisible() throws Exception {
        start();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        XNotification.Broadcast(activity, "Energy", "lw_ico_account_v2", "Full again");
        // Idling the main looper lets any work queued on the main thread run before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());

        // After pause the activity is no longer visible, so the same broadcast posts notification
        // id 1.
        game.pause();
        XNotification.Broadcast(activity, "Energy", "lw_ico_account_v2", "Full again");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        Notification posted = notifications.getNotification(1);
        assertEquals("Energy", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", posted.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(posted.getSmallIcon().getResId() != 0);

        // Cancelling removes every posted notification.
        XNotification.CancelAllNotifications(activity);
        assertEquals(0, notifications.size());
    }

    @Test
    public void alertButtonsAnswerTheGame() throws Exception {
        start();
        XAlertDialog.Alert(activity, "{\"icon\":\"lw_ico_account_v2\",\"title\":\"Update\",\"message\":\"New version\","
                + "\"cancel\":\"Later\",\"confirm\":\"Now\"}");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(alert).getTitle().toString());
        assertEquals("New version", shadowOf(alert).getMessage().toString());
        // With both buttons present, the confirm text sits on the negative button, and clicking it
        // sends 1 to the game.
        assertEquals("Now", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AppController.OnAlertButtonClick: 1", unityMessages().get(unityMessages().size() - 1));

        XAlertDialog.Alert(activity, "{\"icon\":\"lw_ico_account_v2\",\"title\":\"Notice\",\"message\":\"Maintenance\",\"cancel\":\"OK\"}");
        shadowOf(Looper.getMainLooper()).idle();
        alert = ShadowAlertDialog.getLatestAlertDialog();
        // With only cancel given, the negative button is hidden, and clicking the positive one
        // sends 0.
        assertFalse(alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE);
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AppController.OnAlertButtonClick: 0", unityMessages().get(unityMessages().size() - 1));
    }
}
