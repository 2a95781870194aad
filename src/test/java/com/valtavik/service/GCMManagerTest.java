/*
 * Tests GCMManager's static calls. register answers through a message with either a token or the
 * failure reason, and getNotificationSettings follows the device's notifications switch.
 * Unity.start runs before each test so an activity exists for these calls.
 */
package com.valtavik.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCMManagerTest
{
    private MainActivity activity;

    @Before
    public void setUp()
    {
        activity = Unity.start();
    }

    @Test
    public void registrationAnswersWithATokenOrTheError() throws Exception
    {
        // The com.google.android.gms package is installed only here, and
        // registrationFailsWithoutPlayServices relies on its absence.
        Unity.install("com.google.android.gms");

        String success = Unity.nextMessage(() -> GCMManager.register("1234567890"));
        // A token is at least 40 word or dash characters. An empty sender id fails with
        // INVALID_SENDER instead.
        assertTrue(success, success.matches("GoogleCloudMessagingManager\\.InvokeRegisterSuccess: [\\w-]{40,}"));
        assertEquals("GoogleCloudMessagingManager.InvokeRegisterFail: INVALID_SENDER", Unity.nextMessage(() -> GCMManager.register("")));
    }

    @Test
    public void registrationFailsWithoutPlayServices() throws Exception
    {
        assertEquals("GoogleCloudMessagingManager.InvokeRegisterFail: There is no google play services.", Unity.nextMessage(() -> GCMManager.register("1234567890")));
    }

    @Test
    public void notificationSettingsFollowTheDevice()
    {
        assertTrue(GCMManager.getNotificationSettings());
        // Turning notifications off on the shadow manager makes the setting read false.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(GCMManager.getNotificationSettings());
    }
}
