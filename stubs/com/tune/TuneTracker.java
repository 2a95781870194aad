/*
 * Stand-in for the Tune attribution SDK's install receiver (an ad service, not served by a
 * registry here): it logs the referrer under tag "Tune" instead of sending it.
 */
package com.tune;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TuneTracker extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i(Tune.TAG, "install referrer=" + intent.getStringExtra("referrer"));
    }
}
