/*
 * Checks the text of the events MATManager logs under the Tune tag once UDID has collected the
 * device ids. An action carries zero revenue and null currency. A purchase goes out in USD with
 * revenue of 70 percent of the price, as a single item. The advertising id is sent when one was
 * read; otherwise the Android id appears.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;

import android.provider.Settings;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MATManagerTest
{
    /**
     * Returns the message of the most recent Tune log entry, which is the event just sent.
     */
    private static String lastTuneEvent()
    {
        return ShadowLog.getLogsForTag("Tune").get(ShadowLog.getLogsForTag("Tune").size() - 1).msg;
    }

    @Test
    public void eventsCarryTheDeviceIdentifiersAndSeventyPercentRevenue() throws Exception
    {
        MainActivity activity = Unity.start();
        Unity.install("com.google.android.gms");
        // UDID is initialized on a separate thread and joined so the advertising id is read before
        // init.
        Thread thread = new Thread(() -> UDID.initialize(activity));
        thread.start();
        thread.join();

        MATManager.getInstance().init("advertiser-1", "key-1");
        MATManager.getInstance().action("player-7", "login");
        assertTrue(lastTuneEvent(), lastTuneEvent().startsWith("event=login revenue=0.0 currency=null ref=null items=null advertiser=advertiser-1 user=player-7 gaid="
                + UDID.getGoogleAID() + " lat=false androidId=null deviceId=null mac=" + UDID.getMacAddr()));

        MATManager.getInstance().purchase("player-7", "chips_1000", 10.0, "order-9");
        // A price of 10.0 gives revenue 10.0 × 0.7 = 7.0. The order id becomes ref, and the
        // product is listed once at that price.
        assertTrue(lastTuneEvent(), lastTuneEvent().startsWith("event=purchase revenue=7.0 currency=USD ref=order-9 items=[chips_1000 x1 at 10.0 revenue 7.0] "));
    }

    @Test
    public void withoutAnAdvertisingIdTheAndroidIdIsSent()
    {
        MainActivity activity = Unity.start();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Initialized on the main thread with no services package installed, so gaid is null and
        // the Android id set above is sent instead.
        UDID.initialize(activity);
        MATManager.getInstance().init("advertiser-1", "key-1");
        MATManager.getInstance().action("player-7", "login");
        assertTrue(lastTuneEvent(), lastTuneEvent().contains(" gaid=null lat=false androidId=a1b2c3d4e5f60718 "));
    }
}
