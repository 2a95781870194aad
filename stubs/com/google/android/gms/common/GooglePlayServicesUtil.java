/*
 * Stand-in for Google Play services on the device (not served by a registry here): Play services
 * counts as available when its package is installed on the device.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil
{
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil()
    {
    }

    public static int isGooglePlayServicesAvailable(Context context)
    {
        try
        {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int errorCode)
    {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }
}
