/*
 * Stand-in for Google Cloud Messaging in Play services (not served by a registry here): register
 * gives a registration token derived from the package name and the sender ids.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging
{
    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context)
    {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException
    {
        if (senderIds == null || senderIds.length == 0)
        {
            throw new IOException("MISSING_SENDER");
        }
        for (String senderId : senderIds)
        {
            if (TextUtils.isEmpty(senderId))
            {
                throw new IOException("INVALID_SENDER");
            }
        }
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The token is computed locally with no server asked, so the same package and sender
            // ids always give the same token, unlike Play services, which gets it from Google's
            // servers.
            byte[] hash = digest.digest((context.getPackageName() + ":" + TextUtils.join(",", senderIds)).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IOException(e);
        }
    }
}
