/*
 * Stand-in for the Tune attribution SDK, an ad service that is not served by a registry here. It
 * keeps the identifiers it is given and writes each measured event with them to the Android log
 * under tag "Tune" instead of sending it.
 */
package com.tune;

import android.content.Context;
import android.util.Log;

public class Tune
{
    static final String TAG = "Tune";

    private static Tune instance;

    private final String advertiserId;
    private String googleAdvertisingId;
    private boolean limitAdTracking;
    private String androidId;
    private String deviceId;
    private String macAddress;
    private String userId;

    private Tune(Context context, String advertiserId, String conversionKey)
    {
        this.advertiserId = advertiserId;
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey)
    {
        instance = new Tune(context, advertiserId, conversionKey);
        return instance;
    }

    public static synchronized Tune getInstance()
    {
        return instance;
    }

    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled)
    {
        googleAdvertisingId = adId;
        limitAdTracking = isLATEnabled;
    }

    public void setAndroidId(String androidId)
    {
        this.androidId = androidId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setMacAddress(String macAddress)
    {
        this.macAddress = macAddress;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void measureEvent(String eventName)
    {
        measureEvent(new TuneEvent(eventName));
    }

    public void measureEvent(TuneEvent event)
    {
        Log.i(TAG, event + " advertiser=" + advertiserId + " user=" + userId + " gaid=" + googleAdvertisingId
                + " lat=" + limitAdTracking + " androidId=" + androidId + " deviceId=" + deviceId + " mac=" + macAddress);
    }
}
