/*
 * Tests CasionGcmListenerService by delivering receive intents built from key/value extras and
 * checking the notification it posts, or that it posts none. deliver starts the service and waits
 * until it stops itself, so the assertions see finished work. A push is kept only when it has a
 * push_id and a necessary_token matching "i-am-retargeting" in any letter case, and the push_id
 * becomes the notification id. Tapping the notification reopens MainActivity, after which
 * GCMManager.checkForNotification returns the payload once. While the game is in front, the
 * payload goes to the game as a message instead of a notification.
 */
package com.valtavik.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;
import com.valtavik.main.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CasionGcmListenerServiceTest
{
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp()
    {
        // Kept as a controller so newIntent can later hand the running activity the tap intent.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** GCM delivers a message with these key/value pairs to the service. */
    private void deliver(String... pairs) throws InterruptedException
    {
        // Even indexes are keys and the next index holds each one's value, all put as string
        // extras; the "from" sender is always set.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234567890");
        for (int i = 0; i < pairs.length; i += 2)
            intent.putExtra(pairs[i], pairs[i + 1]);
        CasionGcmListenerService service = Robolectric.buildService(CasionGcmListenerService.class, intent).create().startCommand(0, 1).get();
        // waitUntil polls until the service has called stopSelf, and only then are notifications
        // or messages checked.
        Unity.waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void ourPushBecomesANotificationThatOpensTheGameWithItsPayloadOnce() throws Exception
    {
        deliver("push_id", "42", "necessary_token", "I-Am-Retargeting", "title", "Jackpot", "subtitle", "Come and spin", "bigText", "Your free spins are waiting");

        Notification notification = notifications.getNotification(42);
        assertEquals(GCMManager.MAIN_NOTIFICATION_CHANNEL, notification.getChannelId());
        // Inflating both views shows where each text lands: subtitle in the small view, bigText in
        // the big one, and the title in both.
        View small = notification.contentView.apply(activity, null);
        assertEquals("Jackpot", text(small, R.id.notification_title));
        assertEquals("Come and spin", text(small, R.id.notification_text));
        View big = notification.bigContentView.apply(activity, null);
        assertEquals(R.layout.big_custom_notification_view, notification.bigContentView.getLayoutId());
        assertEquals("Jackpot", text(big, R.id.notification_title));
        assertEquals("Your free spins are waiting", text(big, R.id.notification_text));
        // The small icon is the drawable named notification_icon, looked up by name in the app
        // package.
        assertEquals(activity.getResources().getIdentifier("notification_icon", "drawable", activity.getPackageName()), notification.getSmallIcon().getResId());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The first checkForNotification after the tap returns the payload JSON, and the second
        // returns an empty array, so the payload is handed out once.
        controller.newIntent(tap);
        String[] payload = GCMManager.checkForNotification();
        assertEquals("Jackpot", new JSONObject(payload[0]).getString("title"));
        assertEquals(0, GCMManager.checkForNotification().length);
    }

    @Test
    public void pushesThatAreNotOursAreDropped() throws Exception
    {
        // One push lacks a push_id, one has the wrong token and one has no token; none posts
        // anything or sends any message.
        deliver("title", "no id", "necessary_token", "i-am-retargeting");
        deliver("push_id", "1", "necessary_token", "someone-else");
        deliver("push_id", "2");
        assertEquals(0, notifications.size());
        assertTrue(Unity.messages().isEmpty());
    }

    @Test
    public void withoutTheBigViewTheSmallViewIsReusedAndOnlyValidPrioritiesAreSet() throws Exception
    {
        // bigview_enabled false reuses the small layout for the big view, and priority 2 is
        // applied as given.
        deliver("push_id", "7", "necessary_token", "i-am-retargeting", "bigview_enabled", "false", "priority", "2");
        Notification notification = notifications.getNotification(7);
        assertEquals(R.layout.custom_notification_view, notification.bigContentView.getLayoutId());
        assertEquals(2, notification.priority);
        // With no title extra the title shows "Casino".
        assertEquals("Casino", text(notification.contentView.apply(activity, null), R.id.notification_title));

        // Priority 3 is not applied, so the default priority is used; with bigview_enabled absent
        // the big layout is used.
        deliver("push_id", "8", "necessary_token", "i-am-retargeting", "priority", "3");
        assertEquals(R.layout.big_custom_notification_view, notifications.getNotification(8).bigContentView.getLayoutId());
        assertEquals(Notification.PRIORITY_DEFAULT, notifications.getNotification(8).priority);
    }

    @Test
    public void whileTheGameIsInFrontThePayloadGoesToTheGame() throws Exception
    {
        // Putting the activity in front changes the result: no notification is posted, and a
        // message carries the push fields as JSON after the prefix.
        Unity.putInFront(activity);

        deliver("push_id", "9", "necessary_token", "i-am-retargeting", "title", "Hi");
        assertEquals(0, notifications.size());
        String message = Unity.last();
        assertTrue(message, message.startsWith("GoogleCloudMessagingManager.InvokeNotification: {"));
        JSONObject json = new JSONObject(message.substring(message.indexOf('{')));
        assertEquals(Arrays.asList("9", "Hi"), Arrays.asList(json.getString("push_id"), json.getString("title")));
    }
}
