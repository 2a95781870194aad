/*
 * Static helpers that a Unity game calls into. Nearly all of them reach Android through
 * UnityPlayer.currentActivity, so they need that activity to be set. They cover manifest
 * meta-data, reading the last login from other apps' CasinoContentProvider instances and picking
 * the newest record, a cached launch URL, and local notifications scheduled with AlarmManager and
 * delivered by AlarmNotificatonReceiver. They also include device probes that fall back to fixed
 * defaults, and intents for web views, dialogs, email and sharing. Mutable static state is the
 * launch URL and the battery values that setBatteryStatus pushes in, and scheduleNotification
 * returns the id that cancelNotification needs.
 */
package com.valtavik.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.valtavik.activities.WebViewActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HWUtils {

    public static final Uri URI = new Uri.Builder().scheme("content").authority("com.valtavik.provider").appendPath("logintoken").build();

    /** Gets UnityAdsGameID tag, empty string if not present */
    public static String getUnityAdsGameID()
    {
        return getMetadataString("UnityAdsGameID", "");
    }

    /** Gets TapjoyAppID tag, empty string if not present */
    public static String getTapjoyAppID()
    {
        return getMetadataString("TapjoyAppID", "");
    }

    /**
     * Gets HockeyAppID tag value
     * @return Id set in settings, also may return empty string
     */
    public static String getHockeyAppID()
    {
        return getMetadataString("HockeyAppID", "");
    }

    /**
     * Gets specified metadata value from manifest
     * @param name Name of metadata variable
     * @param defaultValue Fallback value
     * @return Required value or default one
     */
    public static String getMetadataString(String name, String defaultValue)
    {
        try
        {
            // Reads this package's manifest meta-data; without GET_META_DATA the metaData bundle
            // stays null.
            final ApplicationInfo info =
                    UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if(bundle != null)
            {
                // Trimmed so stray whitespace around the manifest value is dropped; a key with no
                // string value yields defaultValue.
                return bundle.getString(name, defaultValue).trim();
            }
        }
        catch(final PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Reached when the package has no meta-data at all or its info cannot be found.
        return defaultValue;
    }

    /**
     * Sets last login credentials, will be used at next login attempt
     * @param token Login token
     * @param type Login type
     * @param magic Magic value
     */
    public static void setLastLoginInfo(String token, String type, String magic)
    {
        // Writes into the preferences that this package's CasinoContentProvider serves, so other
        // allowed apps can read them back through getLastLoginToken and the related getters.
        CasinoContentProvider.fillInfo(UnityPlayer.currentActivity, token, type, magic);
    }

    /**
     * Gets last login token used in application installed
     * @param allowed Applications allowed to use info from, to check from known app only
     * @return Token if any authorised, null if none
     */
    public static String getLastLoginToken(String[] allowed)
    {
        // Each getter queries every allowed provider again, because getCursorString closes the
        // cursor after a single read.
        final Cursor cursor = getCursorToLastAppProvider(allowed);

        // Column 0 is the token in the row built by CasinoContentProvider.query; an empty or null
        // cursor gives null.
        return !checkCursor(cursor) ? null : (cursor.moveToFirst() ? getCursorString(cursor, 0) : null);
    }

    /**
     * Gets last login type used in application installed
     * @param allowed Applications allowed to use info from, to check from known app only
     * @return Login type if any authorised, null if none
     */
    public static String getLastLoginType(String[] allowed)
    {
        final Cursor cursor = getCursorToLastAppProvider(allowed);

        // Column 1 holds the login type.
        return !checkCursor(cursor) ? null : (cursor.moveToFirst() ? getCursorString(cursor, 1) : null);
    }

    /**
     * Gets last magic used in application installed
     * @param allowed Applications allowed to use info from, to check from known app only
     * @return Magic if any authorised, null if none
     */
    public static String getLastMagic(String[] allowed) {
        final Cursor cursor = getCursorToLastAppProvider(allowed);

        // Column 3 holds the magic value; column 2, the date, is used only to choose between
        // providers.
        return !checkCursor(cursor) ? null : (cursor.moveToFirst() ? getCursorString(cursor, 3) : null);
    }

    /**
     * Reads one column of the current row and closes the cursor in every case, so a cursor passed
     * here cannot be used again; a read failure is logged and gives null.
     */
    private static String getCursorString(Cursor cursor, int index)
    {
        String result = null;
        try
        {
            result = cursor.getString(index);
        }
        catch(Exception ex)
        {
            Log.e("Error getting another app info: " + ex.getMessage());
        }
        finally
        {
            cursor.close();
        }
        return result;
    }

    private static boolean checkCursor(Cursor cursor)
    {
        // True only for a non-null cursor with at least one row.
        return cursor != null && cursor.getCount() >= 1;
    }

    /**
     * Queries the login provider of each authority in allowed, in order, and returns the cursor
     * whose first row has the largest date in column 2, already moved to that row. Every other
     * cursor it opens is closed. A cursor without a date column is kept only until one that has it
     * turns up. Authorities with no provider or a failing query are logged and skipped, and null
     * comes back when none returns a row.
     */
    private static Cursor getCursorToLastAppProvider(String[] allowed)
    {
        Cursor result = null;
        Cursor cursor;

        for(String name : allowed)
        {
            try
            {
                cursor = UnityPlayer.currentActivity.getContentResolver().query(getUri(name), null, null, null, null);
                if(cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    if(result == null)
                    {
                        // The first non-empty cursor is kept whatever its columns.
                        result = cursor;
                    }
                    else if(cursor.getColumnNames().length <= 2)
                    {
                        // A later cursor with two or fewer columns has no date to compare, so the
                        // one already kept wins.
                        cursor.close();
                        continue;
                    }
                    else if(result.getColumnNames().length < 3)
                    {
                        // The kept cursor has no date column but this one does, so this one
                        // replaces it.
                        result.close();
                        result = cursor;
                    }
                    else if(cursor.getLong(2) > result.getLong(2))
                    {
                        // The newer date wins: if the kept row has date 1000 and this one 2000,
                        // the kept cursor is closed and this one is kept.
                        result.close();
                        result = cursor;
                    }
                    else
                    {
                        // On an equal or older date this cursor is dropped, so on a tie the
                        // earlier authority in allowed stays.
                        cursor.close();
                    }
                }
                else if(cursor != null)
                {
                    // Empty cursors are closed right away.
                    cursor.close();
                }
            }
            catch(Exception ex)
            {
                Log.w("Failed to find provider for " + name);
                Log.e(ex.getMessage() + "\n" + ex.getStackTrace());
            }
        }

        return result;
    }

    static Uri getUri(String app)
    {
        return new Uri.Builder().scheme("content").authority(app).appendPath("logintoken").build();
    }

    /**
     * Check if we have app to open link
     * @param link Link to be opened
     * @return True if device has app to open that link, otherwise false
     */
    public static boolean canOpenUrl(String link)
    {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        Intent installed = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // MATCH_DEFAULT_ONLY limits the match to activities that declare the default category; one
        // match is enough for true.
        List<ResolveInfo> activities = pm.queryIntentActivities(installed, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    // ================================ Launch from url ==========================================

    private static String appLaunchUrl = null;

    /**
     * Get url if application launched using it, empty string otherwise
     */
    public static String getAppLaunchUrl()
    {
        // Null means not read yet. The first call takes the data string of the activity's launch
        // intent, or "" when there is none, and that value stays cached until set or cleared.
        // Passing null to setAppLaunchUrl makes the next call read the intent again.
        if(appLaunchUrl == null)
        {
            if(UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.getIntent() != null && UnityPlayer.currentActivity.getIntent().getDataString() != null)
            {
                appLaunchUrl = UnityPlayer.currentActivity.getIntent().getDataString();
            }
            else
            {
                appLaunchUrl = "";
            }
        }
        return appLaunchUrl;
    }

    /**
     * Clears current url so getAppLaunchUrl
     * returns empty string
     */
    public static void clearAppLaunchUrl()
    {
        appLaunchUrl = "";
    }

    /**
     * Sets url to be returned by getAppLaunchUrl,
     * might be useful when we have custom launch
     * @param url Url to be set
     */
    public static void setAppLaunchUrl(final String url)
    {
        appLaunchUrl = url;
    }

    // ================================ Install tracking functions ==========================================

    /** Gets referrer info from Install Broadcast Receiver */
    public static String getInstallUrl()
    {
        // Returns the referrer that InstallTrackingReceiver saved under "url", or null if none has
        // been stored.
        return UnityPlayer.currentActivity.getSharedPreferences(InstallTrackingReceiver.INFO_NAME, Context.MODE_PRIVATE).getString("url", null);
    }

    // ================================ System app utilities ==========================================

    /** Test does app is system */
    public static boolean isSystemApp()
    {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        try
        {
            ApplicationInfo appInfo = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            // Counts as a system app if either flag is set: installed on the system image, or an
            // updated system app.
            if ((appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0)
            {
                return true;
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    // ================================ Versioning utilities ==========================================

    /** Gets current bundle version */
    public static int getBundleVersionCode()
    {
        try
        {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        }
        catch(Exception e)
        {
        }

        // -1 signals that the version code could not be read; any exception ends up here.
        return -1;
    }

    // ================================ Business opening functions ==========================================

    /** Gets whether google play is installed on device */
    public static boolean isGooglePlayInstalled()
    {
        try
        {
            Context context= UnityPlayer.currentActivity.getApplicationContext();
            PackageManager pm = context.getPackageManager();
            // Only the presence of the Play Store package is checked; a missing package throws and
            // gives false.
            pm.getPackageInfo("com.android.vending", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException exc)
        {
            return false;
        }
    }

    public static synchronized long readTotalRam() {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");

            // The first line of /proc/meminfo has the form "MemTotal: 3882924 kB". The number
            // after the colon is in kilobytes, so it is multiplied by 1024 to give bytes (3882924
            // * 1024 = 3976114176).
            long total = Long.parseLong(reader.readLine().split(":")[1]
                    .trim()
                    .split("\\s+")[0]
                    .trim()) * 1024;

            reader.close();

            return total;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Falls back to 1 GiB (1073741824 bytes) when the file cannot be read.
        return 1024 * 1024 * 1024;
    }

    public static long getAvailableMemory()
    {
        ActivityManager service = ((ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        service.getMemoryInfo(memInfo);
        // Bytes the system reports as available, from a fresh ActivityManager.MemoryInfo snapshot.
        return memInfo.availMem;
    }

    public static boolean isLowMemory()
    {
        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // The system's own low-memory flag from a fresh snapshot.
        return memoryInfo.lowMemory;
    }

    /**
     * Opens web view with specified url
     * @param url Url to be opened
     */
    public static void showWebView(String url)
    {
        Intent in = new Intent(UnityPlayer.currentActivity, WebViewActivity.class);
        // WebViewActivity receives the address in the "url" extra.
        in.putExtra("url", url);
        UnityPlayer.currentActivity.startActivity(in);
    }

    /**
     * Bring up AlertDialog that supports Html text and clickable links
     * @param title title in alert dialog
     * @param htmlText body of alert dialog as HTML
     * @param button text on button to show
     * @param onClickListener listener that fires when button is clicked
     */
    public static void showLinkifyDialog(final String title, final String htmlText, final String button, final DialogInterface.OnClickListener onClickListener)
    {
        // The dialog is built on the UI thread, so the work is posted there and this call returns
        // at once.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final AlertDialog alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle(title).setPositiveButton(button, onClickListener).create();

                alertDialog.setMessage(Html.fromHtml(htmlText));
                // After show() the message TextView exists, and it gets LinkMovementMethod so the
                // links produced by Html.fromHtml respond to taps.
                alertDialog.show();
                ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    public static float getBogoMips()
    {
        try
        {
            // This is the fallback when no line of /proc/cpuinfo starts with bogomips.
            float bogoMips = 5000;
            RandomAccessFile reader = new RandomAccessFile("/proc/cpuinfo", "r");

            String bogoMipsPattern = "bogomips";

            String line;
            while((line = reader.readLine()) != null)
            {
                // Lowercased so a "BogoMIPS" line also matches; only the first matching line is
                // used.
                line = line.toLowerCase();
                if(line.startsWith(bogoMipsPattern))
                {
                    // For a line "bogomips : 38.40" the part after the colon gives 38.4.
                    bogoMips = Float.parseFloat(line.split(":")[1].trim());
                    break;
                }
            }

            reader.close();
            return bogoMips;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        // The same 5000 fallback applies when the file cannot be read.
        return 5000.0f;
    }

    public static long getMaxCpuFreq()
    {
        try
        {
            RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            // The file holds one number, the highest frequency of the first core, in kHz as the
            // Linux cpufreq interface reports it.
            long freq = Long.parseLong(reader.readLine());
            reader.close();
            return freq;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        // Fallback when the file is absent or unreadable.
        return 1500000L;
    }

    public static SharedPreferences getSharedPreferences(String fileId)
    {
        // Opened from the application context in private mode, under the given file name.
        return UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences(fileId, Context.MODE_PRIVATE);
    }

    /**
     * The battery fields hold only what setBatteryStatus last pushed in; until the first call they
     * read as full and not charging.
     */
    private static boolean charging = false;

    public static boolean isBatteryCharging()
    {
        return charging;
    }

    private static float battery = 1.0f;

    public static void setBatteryStatus(float battery, boolean charging)
    {
        HWUtils.battery = battery;
        HWUtils.charging = charging;
    }

    public static float getBatteryChargeLevel()
    {
        // While charging the level reads as full: battery 0.4 with charging true gives 1.0.
        return charging ? 1.0f : battery;
    }

    public static float getBatteryLevel()
    {
        // The raw stored level, unaffected by charging.
        return battery;
    }

    public static String getLanguage()
    {
        // getIdentifier returns 0 when no language_id string exists, and that keeps the "en"
        // default.
        int languageId = UnityPlayer.currentActivity.getResources().getIdentifier("language_id", "string", UnityPlayer.currentActivity.getPackageName());
        String result = "en";
        try
        {
            result = languageId > 0 ? UnityPlayer.currentActivity.getResources().getString(languageId) : "en";
        }
        catch(Exception ex)
        {
            // keep default language
        }
        return result;
    }

    public static void copyToClipboard(final String text)
    {
        // Clipboard access is posted to the UI thread; the clip carries only the text, with no
        // label.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    public static int scheduleNotification(long delay, final String title, final String text)
    {
        // Without an icon name the receiver falls back to the application icon.
        return scheduleNotification(delay, title, text, null);
    }

    public static int scheduleNotification(long delay, final String title, final String text, final String icon)
    {
        // The random id is both the PendingIntent request code and the notification id, so
        // separate calls get separate alarms unless two ids collide.
        int id = new Random().nextInt();

        Intent alarmIntent = new Intent(UnityPlayer.currentActivity, AlarmNotificatonReceiver.class);
        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("text", text);
        if(icon != null)
        {
            alarmIntent.putExtra("icon", icon);
        }
        alarmIntent.putExtra("notificationId", id);

        // FLAG_UPDATE_CURRENT replaces the extras of an already pending matching intent with
        // these.
        PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // delay is in seconds, so a delay of 60 fires 60000 ms after now; RTC uses wall-clock time
        // and does not wake the device.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + (delay*1000), pi);

        // Callers keep this id to pass to cancelNotification.
        return id;
    }

    public static void cancelNotification(int id)
    {
        try
        {
            // Intent matching ignores extras, so a PendingIntent with the same component and
            // request code matches the scheduled one, and cancelling it stops the pending alarm.
            Intent alarmIntent = new Intent(UnityPlayer.currentActivity, AlarmNotificatonReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
        }
        catch (Exception e)
        {
            Log.e("Error cancelling notification: "+e);
        }

        try
        {
            // Also removes the notification if it has already been posted; this is a separate try
            // so it runs even when cancelling the alarm failed.
            NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        }
        catch (Exception ex)
        {
            Log.e("Error cancelling existing notification: "+ex);
        }
    }

    public static void cancelAllNotifications()
    {
        try
        {
            NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app has posted; alarms that have not fired yet stay
            // scheduled.
            manager.cancelAll();
        }
        catch(Exception e)
        {
            Log.e("Error cancelling all notifications");
        }
    }

    public static boolean isAppInForeground(Context appContext)
    {
        if(appContext == null)
        {
            return false;
        }

        try
        {
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks only at the most recent task and compares the package of its top activity with
            // this app's package.
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            ComponentName cn = taskList.get(0).topActivity;
            String currentPackage = cn.getPackageName();
            String appPackage = appContext.getPackageName();
            return appPackage.equals(currentPackage);
        }
        catch(Exception ex)
        {
            // treat as not in foreground
            Log.e("isAppInForeground exception: "+ex);
            // Any failure, including an empty task list, counts as background, so
            // AlarmNotificatonReceiver will post its notification.
            return false;
        }
    }

    public static String getInstalledApps()
    {
        Context appContext = UnityPlayer.currentActivity.getApplicationContext();
        if(appContext == null)
        {
            return "";
        }
        List<ApplicationInfo> packages = appContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        StringBuilder builder = new StringBuilder();
        for (ApplicationInfo packageInfo : packages)
        {
            // Builds a comma-separated list of package names, and the final comma is removed
            // below, so "a," and "b," give "a,b".
            builder.append(packageInfo.packageName).append(',');
        }
        builder.deleteCharAt(builder.length()-1);
        return builder.toString();
    }

    public static void showEmailComposer(String to, String subject, String bodyText, String file)
    {
        Intent uriIntent = new Intent(Intent.ACTION_SEND_MULTIPLE).
                putExtra(Intent.EXTRA_SUBJECT, subject).
                setType("text/plain").
                putExtra(Intent.EXTRA_TEXT, bodyText);

        // A recipient is added only for a non-empty address.
        if(to != null && !"".equals(to))
        {
            uriIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        }

        if(file != null && !"".equals(file))
        {
            final ArrayList<Uri> uris = new ArrayList<>();

            // The file is exposed through the FileProvider with authority
            // <package>.ImageCacheProvider, which has to be declared for this path.
            Uri imageUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".ImageCacheProvider", new File(file));
            uris.add(imageUri);

            List<ResolveInfo> resInfoList = UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(uriIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList)
            {
                // Every app that can handle the intent gets read permission on the file URI, so
                // whichever one the user picks can open the attachment.
                UnityPlayer.currentActivity.grantUriPermission(resolveInfo.activityInfo.packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            uriIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        // The chooser's result comes back to the current activity under request code 10014.
        UnityPlayer.currentActivity.startActivityForResult(Intent.createChooser(uriIntent, "Send email..."), 10014);
    }

    public static float getDPI()
    {
        DisplayMetrics metrics = UnityPlayer.currentActivity.getResources().getDisplayMetrics();
        // Average of horizontal and vertical density: 400 and 420 dpi give 410.
        return (metrics.xdpi + metrics.ydpi)*0.5f;
    }

    public static void shareLink(String link, String text)
    {
        try
        {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");

            // text becomes the subject and link the body; any failure to start the chooser is
            // ignored.
            i.putExtra(Intent.EXTRA_SUBJECT, text);
            i.putExtra(Intent.EXTRA_TEXT, link);

            UnityPlayer.currentActivity.startActivity(Intent.createChooser(i, "choose one"));
        } catch (Exception e) {
        }
    }

    public static String getInstallerPackage()
    {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        if(pm == null)
        {
            return "unknown";
        }
        try
        {
            String installer = pm.getInstallerPackageName(UnityPlayer.currentActivity.getPackageName());
            // A null or empty installer name is reported as "unknown", the same value used when
            // the lookup fails.
            if(installer == null || installer.isEmpty())
            {
                return "unknown";
            }
            return installer;
        }
        catch(Exception ex)
        {
            Log.e("Exception while getting installer: "+ex.getMessage());
            return "unknown";
        }
    }

    public static String getInternalFilesDir()
    {
        // Absolute path of the app's private files directory, or null when the system returns
        // none.
        File result = UnityPlayer.currentActivity.getFilesDir();
        if(result == null)
        {
            return null;
        }
        return result.getAbsolutePath();
    }

    public static boolean UnitySendMessage(String object, String method, String message)
    {
        if(UnityPlayer.currentActivity != null)
        {
            // isDestroyed exists only from API 17, so on older versions that check is skipped.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !UnityPlayer.currentActivity.isDestroyed())
            {
                try
                {
                    Log.i("UnitySendMessage to " + object + " on " + method + " with " + message);
                    // A null message is sent as an empty string; true only says the call returned
                    // without an exception.
                    UnityPlayer.UnitySendMessage(object, method, message == null ? "" : message);
                    return true;
                }
                catch(Exception ex)
                {
                    Log.e("Error in send message: " + ex);
                }
            }
        }
        return false;
    }

    public static long getFreeDiskSpace(String path)
    {
        try
        {
            File test = new File(path);
            // Walks up from the path to the nearest existing directory: for a missing
            // /data/app/cache/file.txt it tries /data/app/cache, then /data/app, and so on.
            while(test != null)
            {
                if(!test.exists() || !test.isDirectory())
                {
                    test = test.getParentFile();
                }
                else
                {
                    break;
                }
            }

            if(test != null && test.isDirectory() && test.exists())
            {
                // Free bytes on the filesystem that holds that directory.
                return test.getFreeSpace();
            }
        }
        catch(Exception ex)
        {
            Log.e("Cant get free memory for path: " + ex.getMessage());
        }
        //pretend there is lots of free
        return Long.MAX_VALUE;
    }
}
