/*
 * Stand-in for the Unity engine's player view (the host program, not rebuilt here). It keeps the
 * current activity and writes every message meant for the game's scripts to the Android log under
 * tag "UnityPlayer", one line per message: that is what a run or a test reads.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    public static Activity currentActivity;

    public UnityPlayer(Context context)
    {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (context instanceof Activity)
        {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        Log.i("UnityPlayer", gameObject + "." + methodName + ": " + message);
    }
}
