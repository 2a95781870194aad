/*
 * Stand-in for Google Play services on the device (not served by a registry here): thrown when
 * Play services is not installed.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception
{
    public GooglePlayServicesNotAvailableException(int errorCode)
    {
        super("Google Play services not available, code " + errorCode);
    }
}
