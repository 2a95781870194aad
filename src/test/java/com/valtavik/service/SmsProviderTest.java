/*
 * Tests SmsProvider, which hands an invite text to a messaging app when the device can send SMS
 * and otherwise only logs. The first test registers an activity with an ACTION_SEND text/plain
 * filter and an ACTION_SENDTO smsto filter and turns on activity checks, so only intents that
 * resolve to that activity start. An empty address gives a plain share intent, and an smsto:
 * address gives an addressed intent with the text in sms_body.
 */
package com.valtavik.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SmsProviderTest
{
    private MainActivity activity;

    @Before
    public void setUp()
    {
        activity = Unity.start();
        Unity.answerPermissions(activity);
    }

    @Test
    public void theInviteIsHandedToTheSmsApp() throws Exception
    {
        // A messaging app with the filters such apps declare; only an intent that one matches starts.
        ComponentName messaging = new ComponentName("com.example.sms", "com.example.sms.Compose");
        ShadowPackageManager apps = shadowOf(activity.getPackageManager());
        apps.addActivityIfNotPresent(messaging);
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("smsto");
        for (IntentFilter filter : new IntentFilter[] { share, sendTo })
        {
            // Without CATEGORY_DEFAULT on a filter, an implicit startActivity would not resolve to
            // this activity.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            apps.addIntentFilterForActivity(messaging, filter);
        }
        // With checks on, starting an intent that no registered activity matches throws, so a
        // wrong action, type or scheme fails the test.
        shadowOf(activity.getApplication()).checkActivities(true);
        // SMS capability must be on for isSMSComposerAvailable to return true.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setIsSmsCapable(true);
        SmsProvider sms = new SmsProvider();
        assertTrue(sms.isSMSComposerAvailable());

        // An empty address gives ACTION_SEND with type text/plain and the text in EXTRA_TEXT.
        sms.showSMSComposer("", "Join my table");
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, plain.getAction());
        assertEquals("text/plain", plain.getType());
        assertEquals("Join my table", plain.getStringExtra(Intent.EXTRA_TEXT));

        // An smsto: address is kept as the intent data, and the text moves to the sms_body extra.
        sms.showSMSComposer("smsto:+15551234567", "Join my table");
        Intent addressed = shadowOf(activity).getNextStartedActivity();
        assertNotNull(addressed);
        assertEquals("smsto:+15551234567", addressed.getDataString());
        assertEquals("Join my table", addressed.getStringExtra("sms_body"));
    }

    @Test
    public void aDeviceWithoutSmsOnlyLogs()
    {
        // Without SMS capability nothing is started; the first log line under tag SmsProvider
        // gives the reason.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setIsSmsCapable(false);
        new SmsProvider().showSMSComposer("smsto:+15551234567", "Join my table");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("SMS is not available on this device", ShadowLog.getLogsForTag("SmsProvider").get(0).msg);
    }
}
