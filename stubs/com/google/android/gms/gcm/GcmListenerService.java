/*
 * Stand-in for the GCM receiving service in Play services (not served by a registry here). It
 * takes com.google.android.c2dm.intent.RECEIVE intents and hands each to the matching callback on
 * a worker thread.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId)
    {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction()))
        {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                handleIntent(intent);
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                stopSelf(startId);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        String type = extras.getString("message_type");
        String messageId = extras.getString("google.message_id");
        if ("deleted_messages".equals(type))
        {
            onDeletedMessages();
        }
        else if ("send_event".equals(type))
        {
            onMessageSent(messageId);
        }
        else if ("send_error".equals(type))
        {
            onSendError(messageId, extras.getString("error"));
        }
        else
        {
            // Any other message_type, including an unknown one, reaches onMessageReceived in this
            // stub, unlike Play services, which passes only type "gcm" or no type there and logs
            // and drops the rest.
            String from = extras.getString("from");
            extras.remove("from");
            onMessageReceived(from, extras);
        }
    }

    public void onMessageReceived(String from, Bundle data)
    {
    }

    public void onDeletedMessages()
    {
    }

    public void onMessageSent(String msgId)
    {
    }

    public void onSendError(String msgId, String error)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
