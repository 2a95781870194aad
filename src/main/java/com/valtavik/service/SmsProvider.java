/*
 * Opens the device's messaging app with prefilled text and an optional recipient, on behalf of
 * Unity. isSMSComposerAvailable decides whether messaging is supported. On API 21 and later it
 * asks TelephonyManager; earlier it checks for the telephony feature or mobile network info.
 * showSMSComposer checks availability first, then builds and starts the intent on the Unity
 * activity's UI thread. Failures are logged instead of being reported to the caller.
 */
package com.valtavik.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SmsProvider
{
    Activity getActivity()
    {
      // Returns null when there is no Unity activity, after logging. runOnUiThread and
      // showSMSComposer call methods on the result directly.
      Activity activity = null; 
      try
      {
          activity = UnityPlayer.currentActivity;
          if (activity == null)
          {
              StringBuilder sb = new StringBuilder();
              sb.append("Something has gone terribly wrong. ");
              sb.append("The Unity Activity does not exist. ");
              sb.append("This could be due to a low memory situation");
              Log.e("SmsProvider", sb.toString());
          }
      }
      catch(Exception e)
      {
          Log.i("SmsProvider", "error getting currentActivity: " + e.getMessage());
      }
      return activity;
    }
    
    void runOnUiThread(final Runnable r)
    {
        // Exceptions thrown by r are caught and logged inside the posted Runnable, so they do not
        // escape on the UI thread.
        getActivity().runOnUiThread (new Runnable()
        {
            public void run()
            {
                try
                {
                    r.run();
                }
                catch(Exception e)
                {
                  Log.e("SmsProvider", "Exception running command on UI thread: " + e.getMessage());
                }
            }
        });
    }
    
    @TargetApi(21)
    private boolean IsSmsCapable()
    {
        boolean result = false;
        TelephonyManager telephonyMgr = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns false when the telephony service cannot be obtained.
        if (telephonyMgr != null)
        {
            result =  telephonyMgr.isSmsCapable();
        }
        return result;
    }
    
    public boolean isSMSComposerAvailable()
    {
      boolean result = false;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
          result = IsSmsCapable();
      }
      else
      {
          result = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
          // Without the telephony feature, the device still counts as capable if
          // ConnectivityManager returns any info object for the mobile network type.
          if (!result)
          {
              ConnectivityManager connectivityMgr = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
              if (connectivityMgr != null)
              {
                  NetworkInfo n = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                  if (n != null)
                  {
                      result = true;
                  } 
                  else
                  {
                      result = false;
                  }
              }
          }
      }

      return result;
    }
    
    public void showSMSComposer(final String recipientDataUri, final String text)
    {
      if (!isSMSComposerAvailable())
      {
        Log.i("SmsProvider", "SMS is not available on this device");
      }
      else
      {
        runOnUiThread (new Runnable()
        {
          public void run()
          {
            try
            {
              Intent sendIntent;

                // From KitKat on, the text is sent as a plain-text share. It is aimed at the
                // default SMS app when one is set; otherwise any app that accepts text/plain can
                // handle it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
                {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
                    sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);

                    if (defaultSmsPackageName != null) 
                    {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                } 
                else 
                {
                    // Before KitKat, the legacy mms-sms view type is used, with the text in the
                    // sms_body extra.
                    sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.putExtra("sms_body", text);
                }
                
                // A recipient URI is applied only when it is longer than 10 characters. setData
                // clears the type set above, so a send with a recipient goes as SENDTO, which
                // messaging apps take for an sms or smsto address, with the text as sms_body.
                if (recipientDataUri != null && recipientDataUri.length() > 10)
                {
                    // Only SEND is switched to SENDTO. The pre-KitKat VIEW intent keeps its action
                    // and just gains the data URI. Example: "smsto:12345" has 11 characters and is
                    // applied, while "smsto:1234" has 10 and is ignored.
                    if (Intent.ACTION_SEND.equals(sendIntent.getAction()))
                    {
                        sendIntent.setAction(Intent.ACTION_SENDTO);
                        sendIntent.putExtra("sms_body", text);
                    }
                    sendIntent.setData(Uri.parse(recipientDataUri));
                }
                // If no installed app handles the intent, the ActivityNotFoundException is logged
                // and nothing else happens.
                getActivity().startActivity(sendIntent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e("SmsProvider", "no SMS actvity found: " + e.getMessage());
            }
          }
        });
      }
    }
}
