package com.valtavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.valtavik.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the Unity host does in the tests: starts the activity and reads what reached the game. */
public final class Unity
{
    public static MainActivity start()
    {
        // Each test has its own app folders, so the support FileProvider must not keep those of
        // an earlier test.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Every installed app is signed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.valtavik.main").signatures =
                new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Installs a package on the device. */
    public static void install(String packageName)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Installs an app with an activity that answers the intent. */
    public static void installActivity(Intent intent, String packageName)
    {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** The game's activity is the top one on the device, as while the user plays. */
    public static void putInFront(MainActivity activity)
    {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, MainActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** Every message that reached the Unity stand-in, as "Object.Method: message", oldest first. */
    public static List<String> messages()
    {
        List<String> result = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
            result.add(item.msg);
        return result;
    }

    public static String last()
    {
        List<String> all = messages();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The user answers the activity's next permission request, granting the ones given. */
    public static void answerPermissions(Activity activity, String... granted)
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (request.filterEquals(shadowOf(activity).peekNextStartedActivity()))
            shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++)
            results[i] = activity.checkSelfPermission(names[i]);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the call, waits for the next message that reaches the game and gives it. */
    public static String nextMessage(Runnable call) throws InterruptedException
    {
        int before = messages().size();
        call.run();
        waitUntil(() -> messages().size() > before);
        return last();
    }

    /** Runs the main looper until the condition holds, for work done on real threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            idle();
        }
        idle();
    }
}
