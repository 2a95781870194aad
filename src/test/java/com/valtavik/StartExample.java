/*
 * Runnable example with no assertions. It starts MainActivity through Unity.start and then makes
 * calls the game's scripts make: logging, login info, version code, a notification and cloud
 * messaging registration. Each result is printed. It finishes by dumping everything the test
 * logged, so the output can be read by hand.
 */
package com.valtavik;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.valtavik.activities.MainActivity;
import com.valtavik.service.GCMManager;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android launches MainActivity, then the game's scripts make a few of their calls.
 * Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    @Test
    public void run() throws Exception
    {
        // Unity.start clears the FileProvider cache, gives the package a signature and runs the
        // activity through setup.
        MainActivity activity = Unity.start();
        System.out.println("started " + activity + ", Unity's current activity " + UnityPlayer.currentActivity);

        Log.enable();
        Log.i("hello from the game");
        HWUtils.setLastLoginInfo("token-123", "email", "magic-1");
        System.out.println("getLastLoginToken: " + HWUtils.getLastLoginToken(new String[] { "com.valtavik.providers.pokerist", "com.valtavik.providers.omaha" }));
        System.out.println("getLastLoginType: " + HWUtils.getLastLoginType(new String[] { "com.valtavik.providers.pokerist" }));
        System.out.println("getBundleVersionCode: " + HWUtils.getBundleVersionCode());
        System.out.println("scheduleNotification: " + HWUtils.scheduleNotification(60, "Bonus", "Your daily bonus is ready"));

        GCMManager.register("1234567890");
        // Polls the main looper every 10 ms for up to 500 rounds until a message starting with
        // "GoogleCloudMessagingManager" reaches the game, so the registration can finish on
        // another thread.
        Unity.waitUntil(() -> Unity.messages().stream().anyMatch(m -> m.startsWith("GoogleCloudMessagingManager")));

        // ShadowLog holds all android.util.Log output of this test, including the UnityPlayer tag
        // that Unity.messages reads.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            System.out.println(item.tag + ": " + item.msg);
    }
}
