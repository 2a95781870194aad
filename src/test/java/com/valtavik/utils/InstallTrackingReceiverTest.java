/*
 * Sends the store's install-referrer broadcast to a started game. It then checks that the receiver
 * keeps the referrer string for HWUtils.getInstallUrl, saves it under "referrer" in the
 * "appsflyer-data" preferences and logs it under the Tune tag. Before any broadcast the install
 * URL is null.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackingReceiverTest
{
    @Test
    public void theReferrerIsKeptAndHandedToAppsFlyerAndTune()
    {
        MainActivity activity = Unity.start();
        assertNull(HWUtils.getInstallUrl());

        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friends&utm_medium=sms"));
        // Broadcasts are delivered through the main looper, so idling runs the receiver before the
        // checks.
        Unity.idle();

        assertEquals("utm_source=friends&utm_medium=sms", HWUtils.getInstallUrl());
        assertEquals("utm_source=friends&utm_medium=sms", activity.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getString("referrer", null));
        assertEquals("install referrer=utm_source=friends&utm_medium=sms", ShadowLog.getLogsForTag("Tune").get(0).msg);
    }
}
