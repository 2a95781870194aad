/*
 * Hosts the Unity player and, in onCreate, builds the PermissionManager and UIKeyboard that
 * scripts reach through the getters. Permission answers and configuration changes are passed on to
 * those two objects. A battery receiver pushes the charge fraction and charging flag into HWUtils;
 * it is registered in onCreate and unregistered in onDestroy. The managers are built before the
 * receiver is registered and before ObbFileManager.checkPermissionsAndObbFile runs, so any later
 * callback finds them set.
 */
package com.valtavik.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.valtavik.utils.HWUtils;
import com.valtavik.utils.ObbFileManager;
import com.valtavik.utils.PermissionManager;
import com.valtavik.utils.UIKeyboard;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity: hosts the Unity player and owns the parts the game's scripts reach
 * through it (permissions, keyboard, battery state).
 */
public class MainActivity extends UnityPlayerActivity
{
    private PermissionManager permissionManager;
    private UIKeyboard keyboard;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // The -1 defaults mark a broadcast that lacks these extras, and scale > 0 guards the
            // division. For example, level 30 over scale 200 gives 0.15.
            if (level >= 0 && scale > 0)
            {
                // A full battery is reported as charging too.
                HWUtils.setBatteryStatus(level / (float)scale,
                        status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        permissionManager = new PermissionManager(this);
        keyboard = new UIKeyboard(this);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        ObbFileManager.checkPermissionsAndObbFile(this);
    }

    @Override
    protected void onDestroy()
    {
        // Matches the registration in onCreate. Without it the activity would leak its receiver.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    public PermissionManager getPermissionManager()
    {
        return permissionManager;
    }

    public UIKeyboard getKeyboard()
    {
        return keyboard;
    }

    public void requestFocusToPlayer()
    {
        // mUnityPlayer is the view inherited from UnityPlayerActivity.
        mUnityPlayer.requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code is passed on, because PermissionManager rechecks the grant state itself.
        permissionManager.onRequestPermissionsResult(requestCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // newConfig.keyboard is the platform's keyboard-type constant, such as KEYBOARD_QWERTY.
        keyboard.onKeyboardTypeChanged(newConfig.keyboard);
    }
}
