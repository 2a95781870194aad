/*
 * Connects the Unity player to Google Cloud Messaging registration, to notification data the app
 * was launched with, and to notification settings. Results go back to the Unity object
 * "GoogleCloudMessagingManager" through HWUtils.UnitySendMessage. Registration first checks Play
 * services on the UI thread. It then runs the blocking register call in an AsyncTask and sends
 * either the registration id or an error text. Every member is static and reads
 * UnityPlayer.currentActivity, so the Unity activity must exist when these methods are called. A
 * static flag records that the notification channel was created, so repeat calls skip that work.
 */
package com.valtavik.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.valtavik.utils.HWUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GCMManager
{
    public static final String NOTIFICATION_EXTRA  = "notificationData";
    public static final String MAIN_NOTIFICATION_CHANNEL = "main_notification_channel";
    
    /**
     * Set only when createNotificationChannelImpl reports success, so a failed attempt is retried
     * on the next call.
     */
    private static boolean channelCreated = false;

    public static boolean createNotificationChannel (Context context) 
    {
        // Below API 26 there are no notification channels, so the method reports success without
        // creating anything.
        if (channelCreated || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return true;
        }
        else
        {
            channelCreated = createNotificationChannelImpl(context);
            return channelCreated;
        }
    }

    public static void register(final String senderId)
    {
        // The Play services check runs on the UI thread; the network call is moved to a background
        // task below.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (checkPlayServices()) { 
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            GoogleCloudMessaging gcm;
                            try {
                                gcm = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity);
                                // register blocks on the network, which is why it sits in
                                // doInBackground. Any IOException is passed to Unity as its
                                // message text.
                                String regid = gcm.register(senderId);
                                invokeRegisterSuccess(regid);
                            } catch (final IOException ex) {
                                invokeRegisterFail(ex.getMessage());
                            }
                            return null;
                        }
                        @Override
                        protected void onPostExecute(final Void v) {
                        }
                    }.execute(null, null, null);
                } else {
                    invokeRegisterFail("There is no google play services.");
                }
            }
        });
    }

    private static void invokeRegisterSuccess(final String regId)
    {
        HWUtils.UnitySendMessage("GoogleCloudMessagingManager", "InvokeRegisterSuccess", regId);     
    }

    private static void invokeRegisterFail(final String error)
    {
        HWUtils.UnitySendMessage("GoogleCloudMessagingManager", "InvokeRegisterFail", error);
    }
	
    private static boolean checkPlayServices() 
    {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        // Both branches return false. Whether the error is user-recoverable only changes the log
        // level and the message.
        if (resultCode != ConnectionResult.SUCCESS) 
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
            {
               android.util.Log.e("Unity", "There is no Google PLay services on this device.");
            } 
            else 
            {
                android.util.Log.i("Unity", "This device is not supported.");
            }
            return false;
        }
        return true;
    }
    
    public static String[] checkForNotification() {
        // With no pending payload the method returns an empty array, never null. With a payload it
        // returns exactly one element.
        String[] result = {};
        if (UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.getIntent() != null &&
                UnityPlayer.currentActivity.getIntent().hasExtra(GCMManager.NOTIFICATION_EXTRA))
        {
            result = new String[] { UnityPlayer.currentActivity.getIntent().getStringExtra(
                    GCMManager.NOTIFICATION_EXTRA)};
            // Removing the extra makes a second call on the same intent return an empty array, so
            // one launch payload is delivered once.
            UnityPlayer.currentActivity.getIntent().removeExtra(GCMManager.NOTIFICATION_EXTRA);
        }
        return result;
    }
    
    public static boolean getNotificationSettings()
    {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Returns false when the user has turned off this app's notifications.
        return notificationManager.areNotificationsEnabled();
    }
    
    public static void invokeNotification(String data)
    {
        HWUtils.UnitySendMessage("GoogleCloudMessagingManager", "InvokeNotification", data);  
    }

    @TargetApi(26)
    private static boolean createNotificationChannelImpl (Context context) 
    {
        // The channel's visible name comes from the app string resource named "notifications",
        // which is looked up by name at runtime.
        int channelNameId = context.getResources().getIdentifier("notifications", "string", context.getPackageName());
        CharSequence name = context.getResources().getString(channelNameId);
        
        NotificationChannel notificationChannel = new NotificationChannel(MAIN_NOTIFICATION_CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableVibration(true);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // If there is no NotificationManager, the method returns false, so channelCreated stays
        // false.
        if (notificationManager != null) 
        {
            notificationManager.createNotificationChannel(notificationChannel);
        } 
        else
        {
            return false;
        }

        return true;
    }
}
