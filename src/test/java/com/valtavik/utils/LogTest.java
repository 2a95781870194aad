/*
 * Checks the project's Log wrapper, which writes to android.util.Log under the "Unity" tag with a
 * "[Native] " prefix and only once enable() has been called. It also checks that copying the
 * system log to a file, under Robolectric, ends in a logged open failure for each of the two
 * calls.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;

import android.util.Log;

import com.valtavik.Unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LogTest
{
    @Test
    public void linesGoUnderTheUnityTagOnlyOnceEnabled() throws Exception
    {
        // The private static flag is forced to false by reflection so the disabled path is tested
        // even if an earlier test enabled logging.
        Field enabled = com.valtavik.utils.Log.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, false);
        com.valtavik.utils.Log.e("dropped");
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

        com.valtavik.utils.Log.enable();
        com.valtavik.utils.Log.e("e");
        com.valtavik.utils.Log.d("d");
        com.valtavik.utils.Log.i("i");
        com.valtavik.utils.Log.w("w");
        com.valtavik.utils.Log.v("v");
        // Each wrapper method must map to its own android.util.Log level, checked in the order the
        // calls were made.
        int[] levels = { Log.ERROR, Log.DEBUG, Log.INFO, Log.WARN, Log.VERBOSE };
        String[] texts = { "e", "d", "i", "w", "v" };
        for (int i = 0; i < levels.length; i++)
        {
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("Unity").get(i);
            assertEquals(levels[i], item.type);
            assertEquals("[Native] " + texts[i], item.msg);
        }
    }

    @Test
    public void withoutLogcatTheCopyFailsWithALoggedError() throws Exception
    {
        com.valtavik.utils.Log.enable();
        File file = File.createTempFile("log", ".txt");
        com.valtavik.utils.Log.saveLogFile(file.getAbsolutePath());
        com.valtavik.utils.Log.startSystemLogging(file.getAbsolutePath());
        // Both calls finish asynchronously, so the test waits until each has logged its open
        // failure before counting. startSystemLogging also logs the target path first.
        Unity.waitUntil(() -> ShadowLog.getLogsForTag("Unity").stream().filter(item -> item.msg.contains("Exception while opening log")).count() == 2);

        assertEquals(2, ShadowLog.getLogsForTag("Unity").stream().filter(item -> item.msg.contains("Exception while opening log")).count());
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(item -> item.msg.equals("[Native] Start system log to " + file.getAbsolutePath())));
    }
}
