/*
 * One Robolectric test drives MainActivity through setup. It then checks four things: the activity
 * becomes UnityPlayer.currentActivity, the startup permissions are requested, a battery broadcast
 * turns into HWUtils values, and a keyboard change reaches UIKeyboard without the activity being
 * rebuilt.
 */
package com.valtavik.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;
import com.valtavik.Unity;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startHostsTheGameAndFeedsBatteryAndKeyboardChanges()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertSame(activity, UnityPlayer.currentActivity);
        // The startup request is the last permission request made during setup.
        assertArrayEquals(PermissionManager.STARTUP_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Delivery of sendBroadcast is queued on the main looper, so it is run before the values
        // are read.
        Unity.idle();
        // 30 out of 200 gives 0.15.
        assertEquals(0.15f, HWUtils.getBatteryLevel(), 1e-6);
        assertTrue(HWUtils.isBatteryCharging());
        assertEquals(1f, HWUtils.getBatteryChargeLevel(), 0);

        // A one-slot array lets the lambda write a result. It stays null if the listener never
        // fires, so that case can't pass as FALSE.
        final Boolean[] software = { null };
        activity.getKeyboard().setKeyboardChangedListener(isSoftware -> software[0] = isSoftware);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.keyboard = Configuration.KEYBOARD_QWERTY;
        controller.configurationChange(config);
        // The same instance shows the change went through onConfigurationChanged rather than
        // recreating the activity.
        assertSame(activity, controller.get());
        // A QWERTY configuration reaches the listener as FALSE.
        assertEquals(Boolean.FALSE, software[0]);
    }
}
