/*
 * Turns an alarm broadcast scheduled by HWUtils.scheduleNotification into a status-bar
 * notification built from the intent's "title", "text", "icon" and "notificationId" extras. The
 * icon extra names a drawable that is looked up at runtime, and tapping the notification opens
 * MainActivity. A default sound is attached when the system has one. The notification is posted
 * only when the Unity activity is gone or the app is not in the foreground, and it uses the
 * scheduled id so HWUtils.cancelNotification can remove it.
 */
package com.valtavik.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.valtavik.activities.MainActivity;
import com.unity3d.player.UnityPlayer;

public class AlarmNotificatonReceiver extends BroadcastReceiver
{
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String iconName = intent.getStringExtra("icon");

        // Starts from the application icon, which is kept when no icon extra is given or when
        // getIdentifier returns 0 because no drawable has that name.
        int icon = context.getApplicationInfo().icon;
        if(iconName != null)
        {
            int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            if(id != 0)
            {
                icon = id;
            }
        }

        Intent applicationIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every one of these notifications shares a
        // single PendingIntent to MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, applicationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setTicker(intent.getStringExtra("text"))
                .setContentText(intent.getStringExtra("text"))
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis());

        try
        {
            // Tries the default notification sound, then the alarm sound, then the ringtone. If
            // all three are null, no sound is set.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(uri == null)
            {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }
            if(uri == null)
            {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
            if(uri != null)
            {
                builder.setSound(uri);
            }
        }
        catch(Exception ex)
        {
            // A failure here is only logged, and the notification is still posted without sound.
            android.util.Log.e("Unity", "Exception in sound manager: "+ex.toString());
        }

        // While the game's activity is showing, the notification is not posted at all.
        if(UnityPlayer.currentActivity == null || !HWUtils.isAppInForeground(context))
        {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The id falls back to 0 when the extra is missing.
            manager.notify(intent.getIntExtra("notificationId", 0), builder.build());
        }
    }
}
