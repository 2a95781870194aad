/*
 * Covers local notifications through HWUtils. scheduleNotification sets an alarm whose
 * PendingIntent targets AlarmNotificatonReceiver and returns an id. Firing that PendingIntent by
 * hand and idling the looper lets the receiver post the notification under that id. Cancelling
 * removes both the posted notification and the pending alarm, cancelAllNotifications clears every
 * one, and nothing is posted while the game is in front.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
    private MainActivity activity;
    /**
     * Shadows are taken once in setUp so every test can inspect the scheduled alarms and the
     * posted notifications of the same managers.
     */
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp()
    {
        activity = Unity.start();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void theAlarmPostsTheNotificationAndCancelRemovesIt() throws Exception
    {
        long before = System.currentTimeMillis();
        int id = HWUtils.scheduleNotification(3600, "Bonus", "Your chips are waiting");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The delay is in seconds: 3600 puts the trigger 3,600,000 ms ahead. The exact call
        // instant is unknown, so the trigger is bounded by the clock read before and after.
        assertTrue(alarm.getTriggerAtMs() >= before + 3600_000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3600_000);
        assertEquals(AlarmNotificatonReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarm.operation.send();
        Unity.idle();
        Notification shown = notifications.getNotification(id);
        assertEquals("Bonus", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chips are waiting", shown.extras.getString(Notification.EXTRA_TEXT));
        // With no icon name given, the small icon is the application's own icon.
        assertEquals(activity.getApplicationInfo().icon, shown.getSmallIcon().getResId());

        HWUtils.cancelNotification(id);
        assertNull(notifications.getNotification(id));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void anIconIsFoundByNameAndCancelAllClearsEverything() throws Exception
    {
        // The fourth argument is a drawable name, looked up in the app's resources for the small
        // icon.
        HWUtils.scheduleNotification(10, "A", "a", "notification_icon");
        alarms.peekNextScheduledAlarm().operation.send();
        Unity.idle();
        assertEquals(activity.getResources().getIdentifier("notification_icon", "drawable", activity.getPackageName()),
                notifications.getAllNotifications().get(0).getSmallIcon().getResId());
        // A name that no drawable has falls back to the app icon.
        int unknown = HWUtils.scheduleNotification(10, "B", "b", "no_such_icon");
        // The first alarm stays in the shadow's list after being sent, so the second one scheduled
        // is at index 1.
        alarms.getScheduledAlarms().get(1).operation.send();
        Unity.idle();
        assertEquals(activity.getApplicationInfo().icon, notifications.getNotification(unknown).getSmallIcon().getResId());

        HWUtils.cancelAllNotifications();
        assertEquals(0, notifications.size());
    }

    @Test
    public void nothingIsPostedWhileTheGameIsInFront() throws Exception
    {
        // putInFront marks the activity as foreground. In that state the fired alarm posts no
        // notification.
        Unity.putInFront(activity);
        assertTrue(HWUtils.isAppInForeground(activity));

        HWUtils.scheduleNotification(10, "A", "a");
        alarms.peekNextScheduledAlarm().operation.send();
        Unity.idle();
        assertEquals(0, notifications.size());
    }
}
