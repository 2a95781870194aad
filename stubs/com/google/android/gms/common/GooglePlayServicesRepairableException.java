/*
 * Stand-in for Google Play services on the device (not served by a registry here): Play services
 * is installed but needs the user's help (update, enable).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception
{
    public GooglePlayServicesRepairableException(String message)
    {
        super(message);
    }
}
