/*
 * Handles the install referrer broadcast. The "referrer" extra is logged and saved under "url" in
 * the INFO_NAME preferences, where HWUtils.getInstallUrl reads it. The same intent is then handed
 * on to the AppsFlyer receiver and to MATManager.
 */
package com.valtavik.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.appsflyer.SingleInstallBroadcastReceiver;

public final class InstallTrackingReceiver extends BroadcastReceiver
{
    public static String INFO_NAME = "casino.utminfo";

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        String params = intent.getStringExtra("referrer");
        Log.d("Install params: \""+ params+"\"");

        SharedPreferences sp = ctx.getSharedPreferences(INFO_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        // A missing referrer is stored as null, so getInstallUrl still returns null.
        ed.putString("url", params);
        ed.apply();

        (new SingleInstallBroadcastReceiver()).onReceive(ctx, intent);
        MATManager.getInstance().receiveInstall(ctx, intent);
    }
}
